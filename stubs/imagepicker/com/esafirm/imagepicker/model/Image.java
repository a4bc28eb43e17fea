// Stand-in for com.esafirm.imagepicker.model.Image (esafirm ImagePicker, served by no registry here):
// one picked image, by the path of its file.
package com.esafirm.imagepicker.model;

public class Image {

    public final String path;

    public Image(String path) {
        this.path = path;
    }
}
