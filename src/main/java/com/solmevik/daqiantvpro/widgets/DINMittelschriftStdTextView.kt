package com.solmevik.daqiantvpro.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The card labels' text view (resolution, dubbing, language tags). */
class DINMittelschriftStdTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs)
