/*
 * Kotlin builder-style helpers that let an EpoxyController add each view model with a call such as
 * emptyDataView(...) { ... }. Every helper creates the generated model subclass (the name ending
 * in an underscore) from its constructor arguments. It then runs the caller's builder lambda on
 * that model, and only after that adds it to the receiving controller. This order puts properties
 * set in the lambda, such as the id Epoxy expects, in place before the model is added. The
 * @SuppressLint annotations silence the restricted-API lint check on each of these calls.
 */
package my.sydario.viewmodels

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View

import com.airbnb.epoxy.EpoxyController

import my.sydario.controllers.FeedController
import my.sydario.models.Bookmark
import my.sydario.models.Hafiz
import my.sydario.models.Note
import my.sydario.models.SelectedPhoto
import my.sydario.models.Verse

@SuppressLint("RestrictedApi")
public fun EpoxyController.sahabatsView(activity: Activity, modelInitializer: SahabatsViewModelBuilder.() -> Unit)
        = SahabatsViewModel_(activity).apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.searchVerseView(activity: Activity, verse: Verse, keywords: String, language: String, modelInitializer: SearchVerseViewModelBuilder.() -> Unit)
        = SearchVerseViewModel_(activity, verse, keywords, language).apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.editPhotoView(photo: SelectedPhoto, arrangeable: Boolean, modelInitializer: EditPhotoViewModelBuilder.() -> Unit)
        = EditPhotoViewModel_(photo, arrangeable).apply(modelInitializer).addTo(this)


/**
 * The model is added to the receiver, while the controller argument is handed to the model itself;
 * the two need not be the same controller.
 */
@SuppressLint("RestrictedApi")
public fun EpoxyController.noteView(activity: Activity, note: Note, hideUser: Boolean, controller: EpoxyController, modelInitializer: NoteViewModelBuilder.() -> Unit)
        = NoteViewModel_(activity, note, hideUser, controller).apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.addPhotoView(modelInitializer: AddPhotoViewModelBuilder.() -> Unit)
        = AddPhotoViewModel_().apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.noteHeaderView(title: String, modelInitializer: NoteHeaderViewModelBuilder.() -> Unit)
        = NoteHeaderViewModel_(title).apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.hafizHeaderView(activity: Activity, hafiz: Hafiz, modelInitializer: HafizHeaderViewModelBuilder.() -> Unit)
        = HafizHeaderViewModel_(activity, hafiz).apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.hafizActivityView(activity: Activity, modelInitializer: HafizActivityViewModelBuilder.() -> Unit)
        = HafizActivityViewModel_(activity).apply(modelInitializer).addTo(this)


/**
 * parentController must be a FeedController, not just any EpoxyController, and is passed into the
 * bookmark model.
 */
@SuppressLint("RestrictedApi")
public fun EpoxyController.bookmarkView(activity: Activity, bookmark: Bookmark, parentController: FeedController, modelInitializer: BookmarkViewModelBuilder.() -> Unit)
        = BookmarkViewModel_(activity, bookmark, parentController).apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.emptyDataView(message: String?, imageId: Int, buttonTitle: String?, buttonClickListener: View.OnClickListener?, type: EmptyDataViewModel.LayoutType, modelInitializer: EmptyDataViewModelBuilder.() -> Unit)
        = EmptyDataViewModel_(message, imageId, buttonTitle, buttonClickListener, type).apply(modelInitializer).addTo(this)


/**
 * Without a type argument the row wraps its height; callers who need it to fill the screen must
 * use the five-argument form.
 */
@SuppressLint("RestrictedApi")
public fun EpoxyController.emptyDataView(message: String?, imageId: Int, buttonTitle: String?, buttonClickListener: View.OnClickListener?, modelInitializer: EmptyDataViewModelBuilder.() -> Unit)
        = EmptyDataViewModel_(message, imageId, buttonTitle, buttonClickListener).apply(modelInitializer).addTo(this)


/**
 * Passing a title here still leaves the button hidden, because bind shows it only when a click
 * listener is also set.
 */
@SuppressLint("RestrictedApi")
public fun EpoxyController.emptyDataView(message: String?, imageId: Int, buttonTitle: String?, modelInitializer: EmptyDataViewModelBuilder.() -> Unit)
        = EmptyDataViewModel_(message, imageId, buttonTitle).apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.emptyDataView(message: String?, imageId: Int, modelInitializer: EmptyDataViewModelBuilder.() -> Unit)
        = EmptyDataViewModel_(message, imageId).apply(modelInitializer).addTo(this)


/**
 * Message-only form: no image and no button are shown, and a null message leaves the row with all
 * three children hidden.
 */
@SuppressLint("RestrictedApi")
public fun EpoxyController.emptyDataView(message: String?, modelInitializer: EmptyDataViewModelBuilder.() -> Unit)
        = EmptyDataViewModel_(message).apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.searchHeaderView(message: String, keyword: String, modelInitializer: SearchHeaderViewModelBuilder.() -> Unit)
        = SearchHeaderViewModel_(message, keyword).apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.feedFunctionsView(activity: Activity, modelInitializer: FeedFunctionsViewModelBuilder.() -> Unit)
        = FeedFunctionsViewModel_(activity).apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.feedHeaderView(title: String, modelInitializer: FeedHeaderViewModelBuilder.() -> Unit)
        = FeedHeaderViewModel_(title).apply(modelInitializer).addTo(this)


/**
 * With no type given, the spinner model's no-argument constructor decides the spinner type.
 */
@SuppressLint("RestrictedApi")
public fun EpoxyController.autoSpinnerView(modelInitializer: AutoSpinnerViewModelBuilder.() -> Unit)
        = AutoSpinnerViewModel_().apply(modelInitializer).addTo(this)


@SuppressLint("RestrictedApi")
public fun EpoxyController.autoSpinnerView(type: AutoSpinnerViewModel.SpinnerType, modelInitializer: AutoSpinnerViewModelBuilder.() -> Unit)
        = AutoSpinnerViewModel_(type).apply(modelInitializer).addTo(this)


/**
 * verseId is passed straight to the write-note model; no check on it happens here.
 */
@SuppressLint("RestrictedApi")
public fun EpoxyController.writeNoteView(activity: Activity, verseId: Int, modelInitializer: WriteNoteViewModelBuilder.() -> Unit)
        = WriteNoteViewModel_(activity, verseId).apply(modelInitializer).addTo(this)
