// Stand-in for com.google.android.libraries.places.widget.model.AutocompleteActivityMode (Google Places
// SDK; the served Places no longer has the autocomplete widget).
package com.google.android.libraries.places.widget.model

enum class AutocompleteActivityMode { FULLSCREEN }
