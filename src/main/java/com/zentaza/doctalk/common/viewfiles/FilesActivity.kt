/*
 * Builds the file list only after the options menu exists. onCreate shows loading;
 * onCreateOptionsMenu finds the SearchView and then calls fetchFiles, which passes the patient uid
 * from the intent and a stream of search queries to FilesModel. Each list that comes back either
 * switches to the empty state or sets a new adapter from createFilesAdapter, which subclasses may
 * override. Later search edits reach FilesModel through the same subscription, without subscribing
 * again.
 */
package com.zentaza.doctalk.common.viewfiles

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.core.UiStateActivity
import com.zentaza.doctalk.common.imageviewer.ImageActivity
import com.zentaza.doctalk.common.models.File
import com.zentaza.doctalk.common.models.FilesModel
import com.zentaza.doctalk.common.pdfviewer.PDFViewerActivity
import rx.Emitter
import rx.Observable

/**
 * A patient's reports and prescriptions, newest first, filtered by the search box. A tap opens the
 * file in the image or PDF viewer; subclasses may hand the list another adapter.
 */
open class FilesActivity : UiStateActivity() {

    /** Assigned when the menu is created; fetchFiles reads the query from it. */
    lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.recycler_view_files).layoutManager = LinearLayoutManager(this)
        // Loading stays on screen until the first list or an error arrives.
        showLoading()
    }

    override fun getLayoutId(): Int = R.layout.activity_files

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_files, menu)
        // searchView must be assigned before fetchFiles, because queryTextChanges reads it as soon
        // as it is subscribed.
        searchView = MenuItemCompat.getActionView(menu?.findItem(R.id.menu_files_search)) as SearchView
        // Fetching starts here, not in onCreate, because the query stream needs the menu's
        // SearchView. If the menu is created again, fetchFiles subscribes again.
        fetchFiles()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun fetchFiles() {
        // Each query that queryTextChanges emits reaches FilesModel.fetchFiles together with the
        // patient uid. A missing extra passes a null uid.
        addCreateSubscription(FilesModel.fetchFiles(intent.getStringExtra(EXTRA_PATIENT_UID), queryTextChanges())
                .subscribe({ files ->
                    if (files.isEmpty()) {
                        // An empty result shows the empty state, whether there are no files at all
                        // or none match the query.
                        showEmpty(R.drawable.drawable_ic_files_empty, R.string.files_empty_title, R.string.files_empty_description)
                    } else {
                        showContent()
                        // Every result gets a new adapter from createFilesAdapter, so a subclass's
                        // adapter is used on each refresh too.
                        findViewById<RecyclerView>(R.id.recycler_view_files).adapter = createFilesAdapter(files)
                    }
                }, { showError() }))
    }

    /**
     * It is open so a subclass can supply another adapter. This default one chooses the viewer by
     * mime type.
     */
    open fun createFilesAdapter(files: List<File>): BaseFilesAdapter =
            BaseFilesAdapter(this, files, object : BaseFilesAdapter.FileItemClickListener {
                // With a null mime type, contains gives null, and null != false is true, so the
                // image viewer opens. "application/pdf" gives false and opens PDFViewerActivity.
                override fun onFileItemClicked(file: File) {
                    // A file without a mime type is an image, as in the chat.
                    startActivity(if (file.mimeType?.contains("image") != false) ImageActivity.createIntent(this@FilesActivity, file)
                    else PDFViewerActivity.createIntent(this@FilesActivity, file))
                }
            })

    /** The search query now and after every edit. */
    private fun queryTextChanges(): Observable<CharSequence> = Observable.create({ emitter ->
        emitter.onNext(searchView.query)
        // There is only one query listener slot, so a second subscription replaces the first one's
        // listener. LATEST backpressure hands a slow consumer only the newest query.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling; the text was
            // already emitted as it changed.
            override fun onQueryTextSubmit(query: String?) = false

            override fun onQueryTextChange(newText: String): Boolean {
                emitter.onNext(newText)
                // Returning true marks the change as handled by this listener.
                return true
            }
        })
        // Clearing the listener on unsubscribe stops later edits from reaching a finished emitter.
        emitter.setCancellation { searchView.setOnQueryTextListener(null) }
    }, Emitter.BackpressureMode.LATEST)

    companion object {
        // The key under which createIntent stores the patient uid and fetchFiles reads it back.
        const val EXTRA_PATIENT_UID = "EXTRA_PATIENT_UID"

        fun createIntent(context: Context, patientUid: String, appId: String): Intent =
                Intent(context, FilesActivity::class.java)
                        .putExtra(EXTRA_PATIENT_UID, patientUid)
    }
}
