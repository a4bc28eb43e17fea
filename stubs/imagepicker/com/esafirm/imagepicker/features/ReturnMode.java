// Stand-in for com.esafirm.imagepicker.features.ReturnMode (esafirm ImagePicker, served by no registry
// here): ALL returns the pick at once, which the system picker always does.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    ALL
}
