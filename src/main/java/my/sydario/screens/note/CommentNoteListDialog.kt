/*
 * Shows a bottom sheet listing the comments on one note, loaded page by page into a
 * CommentNoteAdapter, with a row for posting a new comment when the user is not anonymous. The
 * companion show() puts the note id into the arguments that onViewCreated reads; without that id
 * the sheet shows a toast and closes. fetchComments is called first by onViewCreated and then by
 * the scroll listener, and the two share currentPage, isLoading and hasNextPage. Posting, paging
 * and deleteComment each set the list height and the title, and report additions and deletions
 * through the Listener.
 */
package my.sydario.screens.note

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import my.sydario.R
import my.sydario.Utils.HafizSettings
import my.sydario.Utils.ImageUtils
import my.sydario.Utils.Utils
import my.sydario.adapters.CommentNoteAdapter
import my.sydario.models.CommentNote
import my.sydario.models.Note
import my.sydario.networking.api.CommentNoteAPI
import my.sydario.networking.response.CommentNoteDataResponse
import my.sydario.networking.response.CommentNoteResponse
import my.sydario.viewmodels.CommentNoteViewModel

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Network callbacks may return after the fragment is detached, and requireView() throws then, so
 * the view-touching callbacks check isAdded before any view work.
 */
class CommentNoteListDialog : BottomSheetDialogFragment() {

    /**
     * onAdded is called after each successful post and onDeleted from deleteComment, even when the
     * sheet is no longer attached.
     */
    interface Listener {
        fun onAdded()
        fun onDeleted()
    }

    /**
     * Created in onViewCreated and null before that, so every use goes through a safe call.
     */
    var adapter: CommentNoteAdapter? = null
    /**
     * Set only by show() and not kept in the arguments, so a sheet the fragment manager rebuilds
     * has none, and its calls are skipped.
     */
    var listener: Listener? = null

    /**
     * currentPage is the last page requested, set before its answer comes; a page that fails
     * steps it back, so that page is asked for again. isLoading blocks overlapping page requests.
     * hasNextPage stays false until the first response says more pages exist.
     */
    private var currentPage = 1
    private var isLoading = false
    private var hasNextPage = false

    /**
     * setStyle has to run before the dialog is created, so it is set here rather than in
     * onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_comment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The id comes only from show(); if it is missing, setup ends here, before any view is
        // wired or any request is made.
        val notePublicId = requireArguments().getString("note_public_id") ?: run {
            Utils.showToast("Senarai komen tidak dapat dibuka")
            closeSheet()
            return
        }

        // Kept as a local so that the scroll listener below can read positions and counts from it.
        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycleView).layoutManager = mLayoutManager
        adapter = CommentNoteAdapter(requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recycleView).adapter = adapter

        // Only users who are not anonymous get the posting row, with their picture loaded from the
        // stored URL and a letter image built from the user name as placeholder.
        if (!HafizSettings.isAnonymousUser) {
            requireView().findViewById<LinearLayout>(R.id.addCommentLayout).visibility = View.VISIBLE
            requireView().findViewById<SimpleDraweeView>(R.id.imageUserComment).setImageURI(
                Uri.parse(HafizSettings.profilePicture), null
            )
            requireView().findViewById<SimpleDraweeView>(R.id.imageUserComment).hierarchy.setPlaceholderImage(
                ImageUtils.createLetterImage(activity, HafizSettings.hafizUserName)
            )
        } else {
            requireView().findViewById<LinearLayout>(R.id.addCommentLayout).visibility = View.GONE
        }

        // Starts disabled; the watcher enables it only while the trimmed text is non-empty, so
        // whitespace alone cannot be posted.
        requireView().findViewById<ImageView>(R.id.buttonPostComment).isEnabled = false
        requireView().findViewById<EditText>(R.id.writeCommentInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    requireView().findViewById<ImageView>(R.id.buttonPostComment).isEnabled = s.trim().isNotEmpty()
                }
            }
        })

        requireView().findViewById<ImageView>(R.id.buttonPostComment).setOnClickListener {
            // Trimmed here as well, so the posted text carries no leading or trailing spaces; the
            // empty check backs up the watcher.
            val comment = requireView().findViewById<EditText>(R.id.writeCommentInput).text.toString().trim()
            if (comment.isEmpty()) {
                Utils.showToast("Sila tulis sesuatu.")
                return@setOnClickListener
            }

            // Disabled for the length of the request so that a second tap cannot post the same
            // comment again; both callbacks enable it again.
            requireView().findViewById<ImageView>(R.id.buttonPostComment).isEnabled = false

            CommentNoteAPI.addComment(notePublicId, comment).enqueue(object : Callback<CommentNoteResponse> {
                // The sheet may be closed before the answer comes: then there is no view left
                // to update, but a posted comment still counts on the note.
                override fun onFailure(call: Call<CommentNoteResponse>, t: Throwable) {
                    Utils.showToast("Ralat diluar jangkaan")
                    if (!isAdded) return
                    requireView().findViewById<ImageView>(R.id.buttonPostComment).isEnabled = true
                }

                override fun onResponse(call: Call<CommentNoteResponse>, response: Response<CommentNoteResponse>) {
                    // Re-enabled first so that a failed post can be retried; on success it is
                    // disabled again below, once the input is cleared.
                    if (isAdded) requireView().findViewById<ImageView>(R.id.buttonPostComment).isEnabled = true

                    if (response.isSuccessful && response.body() != null) {
                        // The new comment is appended to the end of the list, and onAdded fires
                        // even if the sheet has already closed.
                        val comment = CommentNote(response.body()!!)
                        adapter?.addComment(comment)
                        listener?.onAdded()
                        if (!isAdded) return

                        // Replaces the no-comments title that page 1 sets when the note had no
                        // comments.
                        requireView().findViewById<TextView>(R.id.commentsTitle).text = "Komen-komen"
                        requireView().findViewById<EditText>(R.id.writeCommentInput).text.clear()
                        requireView().findViewById<ImageView>(R.id.buttonPostComment).isEnabled = false

                        adapter?.let {
                            requireView().findViewById<RecyclerView>(R.id.recycleView)
                                .smoothScrollToPosition(it.getItemCount())
                        }

                        adapter?.let {
                            requireView().findViewById<RecyclerView>(R.id.recycleView)
                                .smoothScrollToPosition(it.getItemCount())
                        }

                        adapter?.let {
                            // Cap the list height once it holds more than four comments
                            if (it.getItemCount() > 4 && activity != null) {
                                val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycleView)
                                val params = recyclerView.layoutParams as LinearLayout.LayoutParams
                                // The 232 dp cap is converted to pixels for this screen; at
                                // density 2.0, for example, it becomes 464 px.
                                params.height = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 232f, requireActivity().resources.displayMetrics
                                ).toInt()
                                recyclerView.layoutParams = params
                            }
                        }
                    } else {
                        if (response.errorBody() != null) {
                            // The error body is read as a JSON object whose "error" string is
                            // shown as-is; any other body, such as a gateway's error page, shows
                            // the general error.
                            try {
                                val errorJson = JSONObject(response.errorBody()!!.string())
                                Utils.showToast(errorJson.getString("error"))
                            } catch (e: JSONException) {
                                Utils.showToast("Ralat diluar jangkaan")
                            }
                        } else {
                            Utils.showToast("Ralat diluar jangkaan")
                        }
                    }
                }
            })
        }

        // Paging trigger: on downward scrolls only, it requests currentPage + 1 once the last
        // items come into view, provided more pages exist and no page request is pending.
        requireView().findViewById<RecyclerView>(R.id.recycleView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    val firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition()
                    val totalItemCount = mLayoutManager.itemCount
                    val visibleItemCount = mLayoutManager.childCount

                    // Example: with 20 items and 5 on screen, the next page is requested once the
                    // first visible position reaches 15.
                    if (hasNextPage && firstVisibleItem >= totalItemCount - visibleItemCount) {
                        if (!isLoading) {
                            fetchComments(notePublicId, currentPage + 1)
                        }
                    }
                }
            }
        })

        // Loads the first page; hasNextPage stays false until that page answers, so scrolling
        // cannot load more before then.
        fetchComments(notePublicId, 1)
    }

    /**
     * Loads one page and appends its comments. currentPage and isLoading are set before the call
     * so the scroll listener asks for page + 1 next and does not repeat this request; if the page
     * fails, currentPage steps back so the next scroll asks for it again.
     */
    fun fetchComments(notePublicId: String, page: Int) {
        currentPage = page
        isLoading = true
        adapter?.addLoading()

        CommentNoteAPI.getComments(notePublicId, page).enqueue(object : Callback<CommentNoteDataResponse> {
            override fun onFailure(call: Call<CommentNoteDataResponse>, t: Throwable) {
                Utils.showToast("Ralat diluar jangkaan")
                currentPage = page - 1
                isLoading = false
            }

            override fun onResponse(call: Call<CommentNoteDataResponse>, response: Response<CommentNoteDataResponse>) {
                isLoading = false
                // The sheet may be closed before the page comes: then there is no list to fill.
                if (!isAdded) return
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    // Example: page 1 of 3 gives 2 >= 1, so more pages exist; page 3 of 3 gives 0,
                    // and paging stops.
                    hasNextPage = (body.totalPages - body.page) >= 1
                    val comments = body.commentNoteResponses
                    for (commentResponse in comments) {
                        adapter?.addComment(CommentNote(commentResponse))
                    }

                    // Only the first page sets the list height and the empty title; later pages
                    // just append to the list.
                    if (page == 1) {
                        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycleView)
                        // Reset to wrap content first, so a note with four or fewer comments takes
                        // only the room its list needs.
                        recyclerView.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )

                        if (comments.size > 4) {
                            // Checked because requireActivity below throws when there is no
                            // activity; the list then keeps its wrapped height.
                            if (activity == null) return

                            val params = requireView().findViewById<RecyclerView>(R.id.recycleView)
                                .layoutParams as LinearLayout.LayoutParams
                            params.height = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 232f, requireActivity().resources.displayMetrics
                            ).toInt()
                            requireView().findViewById<RecyclerView>(R.id.recycleView).layoutParams = params
                        } else if (comments.size == 0) {
                            // With no comments the adapter is cleared and the title changes; a
                            // later successful post sets the title back.
                            adapter?.clear()
                            requireView().findViewById<TextView>(R.id.commentsTitle).text = "Tiada komen"
                        }
                    }
                } else {
                    currentPage = page - 1
                    // A body that is not JSON or has no "error" shows the general error.
                    if (response.errorBody() != null) {
                        try {
                            val errorJson = JSONObject(response.errorBody()!!.string())
                            Utils.showToast(errorJson.getString("error"))
                        } catch (e: JSONException) {
                            Utils.showToast("Ralat diluar jangkaan")
                        }
                    } else {
                        Utils.showToast("Ralat diluar jangkaan")
                    }
                }
            }
        })
    }

    /**
     * Removes the comment from the adapter and tells the listener, then adjusts the view only
     * while still attached. Below four comments the height cap is lifted so that the list shrinks
     * to fit, and an empty list shows the no-comments title.
     */
    fun deleteComment(commentNoteViewModel: CommentNoteViewModel) {
        adapter?.deleteComment(commentNoteViewModel)
        listener?.onDeleted()
        // The sheet may have been closed while the delete request ran.
        if (!isAdded) return

        adapter?.let {
            if (it.getItemCount() < 4 && activity != null) {
                requireView().findViewById<RecyclerView>(R.id.recycleView).layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }

            if (it.getItemCount() == 0) {
                requireView().findViewById<TextView>(R.id.commentsTitle).text = "Tiada komen"
            }
        }
    }

    private fun closeSheet() {
        // Does nothing when there is no dialog or it is not showing, so it can be called while the
        // sheet is closing.
        dialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    companion object {
        /**
         * The activity must be an AppCompatActivity, or the cast throws ClassCastException. The
         * sheet is added with a null tag, and the returned instance lets the caller keep hold of
         * it.
         */
        fun show(activity: Activity, note: Note, listener: Listener): CommentNoteListDialog {
            val dialog = CommentNoteListDialog()
            val args = Bundle()
            args.putString("note_public_id", note.publicId)
            dialog.arguments = args
            dialog.listener = listener
            dialog.show((activity as AppCompatActivity).supportFragmentManager, null)
            return dialog
        }
    }
}
