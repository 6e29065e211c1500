// Stand-in for the Places SDK's autocomplete screen modes (the stand-in screen is always full screen).
package com.google.android.libraries.places.widget.model

enum class AutocompleteActivityMode { FULLSCREEN }
