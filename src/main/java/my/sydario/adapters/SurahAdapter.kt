/*
 * Builds the reading list for a surah in one of two layouts, each replacing whatever was shown
 * before. Until data arrives it holds only a fullscreen spinner. addVerse fills it with one row
 * per verse, and addTranslation does the same after preparing each word's coloured text. Both
 * layouts end with a bottom row whose flag differs by layout. The content models are also kept in
 * their own lists so that notifyChanges can rebind just those rows.
 */
package my.sydario.adapters

import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.airbnb.epoxy.EpoxyAdapter

import my.sydario.Utils.CurrentData
import my.sydario.Utils.colorFromRule
import my.sydario.Utils.isValid
import my.sydario.Utils.rawColorFromMark
import my.sydario.models.Verse
import my.sydario.viewmodels.BottomViewModel
import my.sydario.viewmodels.SpinnerViewModel
import my.sydario.viewmodels.TranslationViewModel
import my.sydario.viewmodels.VerseViewModel

class SurahAdapter(private var activity: Activity) : EpoxyAdapter() {
    /**
     * These hold only the content rows, so notifyChanges skips the spinner and bottom rows.
     */
    private val verseViewModels = arrayListOf<VerseViewModel>()
    private val translationViewModels = arrayListOf<TranslationViewModel>()

    init {
        addModel(SpinnerViewModel(SpinnerViewModel.SpinnerType.FULLSCREEN))
    }

    /**
     * Replaces every row, including the spinner. Each verse model also gets the verse before it,
     * or null for the first, so three verses give models whose previous verses are null, verses[0]
     * and verses[1].
     */
    fun addVerse(verses: ArrayList<Verse>) {
        removeAllModels()
        verseViewModels.clear()

        verses.forEachIndexed { index, verse ->
            if (index - 1 < 0) {
                val model = VerseViewModel(verse, null, activity, this)
                addModel(model)
                verseViewModels.add(model)
            } else {
                val model = VerseViewModel(verse, verses[index - 1], activity, this)
                addModel(model)
                verseViewModels.add(model)
            }
        }

        addModel(BottomViewModel(true))
    }

    fun notifyChanges() {
        verseViewModels.forEach { notifyModelChanged(it) }
        translationViewModels.forEach { notifyModelChanged(it) }
    }

    /**
     * position counts all rows, so out-of-range values are ignored, as are non-verse rows such as
     * the bottom row. Only a verse row updates CurrentData.
     */
    fun markRecent(position: Int) {
        models.let {
            if (position >= 0 && position <= models.size - 1) {
                val model = models[position]
                if (model is VerseViewModel) {
                    CurrentData.updateVerse(model.verse)
                }
            }
        }
    }

    /**
     * Words are ordered by arrangement before their text is built. Each word's spannable is stored
     * on the word itself, and the verse's translation model is added afterwards.
     */
    fun addTranslation(verses: ArrayList<Verse>) {
        removeAllModels()
        verses.forEach {
            it.words.sortedBy { word -> word.arrangement }.forEach { word ->

                if (word.textUthmani.isValid()) {
                    // The leading space shifts every character one place right, so character i of
                    // textUthmani gets the span [i+1, i+2). For a three-letter word, the second
                    // letter (i = 1) gets [2, 3).
                    val spannable = SpannableStringBuilder().apply {
                        append(" " + word.textUthmani)
                        // Holds one comma-separated entry per character of textUthmani, read with
                        // the same index i.
                        val rules = word.rules.split(",")

                        for (i in 0..(word.textUthmani.length - 1)) {
                            val rule = rules[i]

                            if (rule.isValid()) {
                                val ruleColor = colorFromRule(rule)
                                if (ruleColor != null) {

                                    // Marks the word as having at least one character whose rule
                                    // has a colour.
                                    word.haveRule = true

                                    setSpan(
                                            colorFromRule(rule),
                                            i + 1,
                                            i + 1 + 1,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                } else {
                                    setSpan(ForegroundColorSpan(CurrentData.fontVerseColor),
                                            i + 1,
                                            i + 1 + 1,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            } else {
                                setSpan(ForegroundColorSpan(CurrentData.fontVerseColor),
                                        i + 1,
                                        i + 1 + 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }

                        append(" ")
                    }

                    word.spannable = spannable

                } else if (word.textMadani.isValid()) {

                    val spannable = SpannableStringBuilder().apply {

                        append(word.textMadani)

                        // The whole Madani word takes a single colour derived from textSimple. A
                        // result of 0x42 falls back to the verse font colour instead.
                        val ruleColor = rawColorFromMark(word.textSimple)

                        if (ruleColor != 0x42) {

                            setSpan(
                                    ForegroundColorSpan(ruleColor),
                                    0,
                                    length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                        } else {

                            setSpan(
                                    ForegroundColorSpan(CurrentData.fontVerseColor),
                                    0,
                                    length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }

                    word.spannable = spannable
                }
            }

            TranslationViewModel(it, activity, this).apply {
                addModel(this)
                translationViewModels.add(this)
            }
        }

        addModel(BottomViewModel(false))
    }
}
