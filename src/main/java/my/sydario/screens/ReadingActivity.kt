package my.sydario.screens

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the reader screens (surahs, pages, translation and Al-Mathurat).
 */
open class ReadingActivity : AppCompatActivity()
