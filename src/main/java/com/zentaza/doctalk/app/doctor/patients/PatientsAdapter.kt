/*
 * Mirrors one doctor's subscriber branch, ordered by full name, as a flat list of alphabetic
 * section headers and patient rows for a RecyclerView. getPatientsFromFirebase subscribes to child
 * events and passes each one to an add, change, remove or move handler. Each handler edits
 * dataList in place and sends the matching fine-grained notify call. The handlers rely on the list
 * shape they build: every header is followed by at least one patient, so the last item is always a
 * patient. Subclasses draw the rows through the two abstract populate methods, and cleanup ends
 * the listener.
 */
package com.zentaza.doctalk.app.doctor.patients

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zentaza.doctalk.app.doctor.DoctorApplication
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.common.DoctorSubscriber
import com.zentaza.doctalk.common.firebase.FirebaseBranch
import com.zentaza.doctalk.common.firebase.FirebaseChildEvent
import com.zentaza.doctalk.common.rx.DatabaseAPI
import com.google.firebase.database.Query

import rx.subscriptions.CompositeSubscription

/**
 * Subclasses decide how a patient or header row looks, while this class owns the list, its
 * ordering and its sectioning.
 */
abstract class PatientsAdapter(private var doctorUid: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the child-event subscription so that cleanup can end it.
     */
    private val compositeSubscription = CompositeSubscription()
    /**
     * Mixed list of SectionHeader and DoctorSubscriber items; an index here is the adapter
     * position, with headers counted.
     */
    private val dataList = ArrayList<Any>()
    /**
     * shouldHideSeparator is true when the patient is the last row of its section or of the whole
     * list.
     */
    protected abstract fun populateDoctorSubscriberViewHolder(viewHolder: DoctorSubscriberViewHolder, model: DoctorSubscriber, position: Int, shouldHideSeparator: Boolean)
    protected abstract fun populateSectionHeaderViewHolder(viewHolder: SectionViewHolder, model: SectionHeader, position: Int)

    /**
     * Each call adds one more subscription. ADDED events carry the previous sibling's key in name
     * order, and handleChildAdded uses that key to place the row.
     */
    fun getPatientsFromFirebase() {
        val query: Query = DoctorApplication.getFirebaseRootReference().child(FirebaseBranch.DOCTOR_SUBSCRIBERS.simpleName)
                .child(doctorUid)
                .orderByChild("fullName")
        compositeSubscription.add(DatabaseAPI.observeChildEvent(query)
                .filter { it.dataSnapshot.exists() }
                .filter { it != null }
                .subscribe {
                    // Each event edits dataList and notifies the adapter before the next one is
                    // handled, so the list and the RecyclerView stay in step.
                    when (it.eventType) {
                        FirebaseChildEvent.EventType.ADDED -> handleChildAdded(it)
                        FirebaseChildEvent.EventType.CHANGED -> handleChildChanged(it)
                        FirebaseChildEvent.EventType.REMOVED -> handleChildRemoved(it)
                        FirebaseChildEvent.EventType.MOVED -> handleChildMoved(it)
                    }
                })

    }

    /**
     * Keeps the row at its index. patientUid is set from the snapshot key, as in handleChildAdded,
     * so getIndexForKey can find the row later.
     */
    private fun handleChildChanged(firebaseChildEvent: FirebaseChildEvent) {
        val index = getIndexForKey(firebaseChildEvent.dataSnapshot.key)
        if (index != -1) {
            val changedItem = firebaseChildEvent.dataSnapshot.getValue(DoctorSubscriber::class.java)
            if (changedItem != null) {
                changedItem.patientUid = firebaseChildEvent.dataSnapshot.key
                dataList[index] = changedItem
                notifyItemChanged(index)
            }
        }
    }

    /**
     * A move is a removal followed by an add at the place that previousChildName gives, so headers
     * are dropped and created just as for any other remove and add.
     */
    private fun handleChildMoved(firebaseChildEvent: FirebaseChildEvent) {
        handleChildRemoved(firebaseChildEvent)
        handleChildAdded(firebaseChildEvent)
    }

    /**
     * Removes the patient, and also its header when it was the only patient under that header.
     * Example: with [H'A', Adam, H'B', Bob], removing Bob (index 3, last, header before it)
     * removes indices 3 and 2 and notifies the range (2, 2).
     */
    private fun handleChildRemoved(firebaseChildEvent: FirebaseChildEvent) {
        val index = getIndexForKey(firebaseChildEvent.dataSnapshot.key)
        if (index != -1) {
            // Reading index - 1 assumes a patient is never at index 0, since the list always
            // starts with a header.
            if (index == dataList.size - 1 && dataList[index - 1] is SectionHeader) {
                dataList.removeAt(index)
                dataList.removeAt(index - 1)
                notifyItemRangeRemoved(index - 1, 2)
            } else if (dataList[index - 1] is SectionHeader && dataList[index + 1] is SectionHeader) {
                dataList.removeAt(index)
                dataList.removeAt(index - 1)
                notifyItemRangeRemoved(index - 1, 2)
            } else {
                dataList.removeAt(index)
                notifyItemRemoved(index)
                // The row above may now end its section, so rebinding it lets onBindViewHolder
                // hide its separator.
                if (dataList[index - 1] is DoctorSubscriber) {
                    notifyItemChanged(index - 1)
                }
            }
        }
    }

    /**
     * Places the new patient by previousChildName: after the last row when that key is the last
     * patient, at the front when the key is null or unknown, and otherwise right after the
     * previous sibling. A SectionHeader is added whenever the patient's letter (the first
     * uppercased char of fullName, or '#' when the name is empty) has no section at that spot.
     */
    private fun handleChildAdded(firebaseChildEvent: FirebaseChildEvent) {
        val currentElementToPush = firebaseChildEvent.dataSnapshot.getValue(DoctorSubscriber::class.java)
        if (currentElementToPush != null) {
            currentElementToPush.patientUid = firebaseChildEvent.dataSnapshot.key
            if (dataList.size > 0) {
                // The last item is always a patient, because headers are only ever added together
                // with one.
                val lastElement = dataList[dataList.size - 1] as DoctorSubscriber
                if (lastElement.patientUid == firebaseChildEvent.previousChildName) {
                    if (!TextUtils.isEmpty(lastElement.fullName) && !TextUtils.isEmpty(currentElementToPush.fullName)) {
                        // A matching first letter joins the last section; a different one starts a
                        // new header.
                        if (lastElement.fullName.toUpperCase()[0] == currentElementToPush.fullName.toUpperCase()[0]) {
                            dataList.add(currentElementToPush)
                            notifyItemInserted(dataList.size - 1)
                        } else {
                            dataList.add(SectionHeader(currentElementToPush.fullName.toUpperCase()[0]))
                            dataList.add(currentElementToPush)
                            notifyItemRangeInserted(dataList.size - 2, 2)
                        }
                    } else if (!TextUtils.isEmpty(currentElementToPush.fullName)) {
                        // The first named patient after those without a name starts its letter.
                        dataList.add(SectionHeader(currentElementToPush.fullName.toUpperCase()[0]))
                        dataList.add(currentElementToPush)
                        notifyItemRangeInserted(dataList.size - 2, 2)
                    } else {
                        // An unnamed patient that follows the last row is appended to whatever
                        // section comes last.
                        dataList.add(currentElementToPush)
                        notifyItemInserted(dataList.size - 1)
                    }
                } else {
                    // A null or unknown previousChildName gives -1.
                    val previousChildIndex = getIndexForKey(firebaseChildEvent.previousChildName)
                    val letter = if (TextUtils.isEmpty(currentElementToPush.fullName)) '#' else currentElementToPush.fullName.toUpperCase()[0]
                    if (previousChildIndex == -1) {
                        // With no known previous sibling, the patient goes first: right after the
                        // header at index 0 if it is of that letter ('#' without a name), else
                        // under a new header.
                        if ((dataList[0] as SectionHeader).character == letter.toString()) {
                            dataList.add(1, currentElementToPush)
                            notifyItemInserted(1)
                        } else {
                            dataList.add(0, SectionHeader(letter))
                            dataList.add(1, currentElementToPush)
                            notifyItemRangeInserted(0, 2)
                        }
                    } else {
                        // The previous sibling ends its section, so the new patient belongs to
                        // that section, to the next one, or to a new one between them. Example:
                        // with [H'A', Adam, H'C', Carl] and Bob after Adam (index 1), neither A
                        // nor C is B, so H'B' goes to index 2 and Bob to index 3, notifying the
                        // range (2, 2).
                        if (dataList[previousChildIndex + 1] is SectionHeader) {
                            val previousName = (dataList[previousChildIndex] as DoctorSubscriber).fullName
                            if ((if (TextUtils.isEmpty(previousName)) '#' else previousName.toUpperCase()[0]) == letter) {
                                dataList.add(previousChildIndex + 1, currentElementToPush)
                                notifyItemInserted(previousChildIndex + 1)
                            } else if ((dataList[previousChildIndex + 2] as DoctorSubscriber).fullName.toUpperCase()[0] == letter) {
                                dataList.add(previousChildIndex + 2, currentElementToPush)
                                notifyItemInserted(previousChildIndex + 2)
                            } else {
                                dataList.add(previousChildIndex + 1, SectionHeader(letter))
                                dataList.add(previousChildIndex + 2, currentElementToPush)
                                notifyItemRangeInserted(previousChildIndex + 1, 2)
                            }
                        } else {
                            // Mid-section, the new patient shares the previous sibling's section.
                            dataList.add(previousChildIndex + 1, currentElementToPush)
                            notifyItemInserted(previousChildIndex + 1)
                        }
                    }
                }
            } else {
                // On an empty list the first patient always comes with a header, which is '#' when
                // the patient has no name.
                if (!TextUtils.isEmpty(currentElementToPush.fullName)) {
                    dataList.add(SectionHeader(currentElementToPush.fullName.toUpperCase()[0]))
                    dataList.add(currentElementToPush)
                    notifyItemRangeInserted(dataList.size - 2, 2)
                } else {
                    dataList.add(SectionHeader('#'))
                    dataList.add(currentElementToPush);
                    notifyItemRangeInserted(dataList.size - 2, 2)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // The view type from getItemViewType picks the layout: a patient row or a section header.
        if (viewType == PATIENT_VIEW_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.patient, parent, false)
            holder = DoctorSubscriberViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.patients_tab_section_header_item, parent, false)
            holder = SectionViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Check current position, if patient, show profile and name, if section header, show section letter
        if (dataList[position] is DoctorSubscriber) {
            // Hidden on the last row of the list or of a section, which is why removal rebinds the
            // row above.
            val shouldHideSeparator: Boolean = (position == dataList.size - 1
                    || dataList[position + 1] is SectionHeader)
            populateDoctorSubscriberViewHolder(holder as DoctorSubscriberViewHolder, dataList[position] as DoctorSubscriber, position, shouldHideSeparator)
        } else {
            populateSectionHeaderViewHolder(holder as SectionViewHolder, dataList[position] as SectionHeader, position)
        }
    }

    fun cleanup() {
        // Unsubscribes from child events; dataList and the rows already shown stay as they are.
        compositeSubscription.clear()
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        // Must agree with onBindViewHolder, which casts holders by the same patient-or-header
        // test.
        return if (dataList[position] is DoctorSubscriber) PATIENT_VIEW_TYPE else SECTION_HEADER_VIEW_TYPE
    }

    /**
     * Valid only for patient positions; a header position fails the cast.
     */
    protected fun getRef(position: Int): String {
        return (dataList[position] as DoctorSubscriber).patientUid
    }

    /**
     * Linear scan that counts headers too, so the result is an adapter position. Returns -1 for a
     * null or absent key.
     */
    private fun getIndexForKey(key: String?): Int {
        var index = 0
        if (key != null) {
            for (item in dataList) {
                if (item is DoctorSubscriber) {
                    if (item.patientUid == key) {
                        return index
                    }
                }
                index++
            }
        }
        return -1
    }

    private companion object {

        /**
         * The values getItemViewType returns and onCreateViewHolder checks.
         */
        private const val PATIENT_VIEW_TYPE = 0
        private const val SECTION_HEADER_VIEW_TYPE = 1
    }

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textSectionHeader: TextView = itemView.findViewById(R.id.text_section_header)
        private val param: RecyclerView.LayoutParams = itemView.layoutParams as RecyclerView.LayoutParams

        /**
         * Hiding sets GONE and zero size so the row takes no space in the list; showing restores
         * wrap-content height and full width.
         */
        fun setVisibility(isVisible: Boolean) {
            if (isVisible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT
                param.width = ViewGroup.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
                param.height = 0
                param.width = 0
            }
        }
    }

    class DoctorSubscriberViewHolder(val parentView: View) : RecyclerView.ViewHolder(parentView) {
        val textPatientName: TextView = parentView.findViewById(R.id.messages_fragment_patient_name)
        val imagePatientProfilePic: ImageView = parentView.findViewById(R.id.messages_fragment_patient_image)
        var viewPatientSeparator: View = parentView.findViewById(R.id.messages_fragment_patient_separator)
        // The lookups for the patient the row shows; a bind to another patient ends them first.
        val subscriptions = CompositeSubscription()

        /**
         * Reads the layout params on every call and sets them back on itemView, so the new size is
         * applied to the row.
         */
        fun setVisibility(isVisible: Boolean) {
            val param = itemView.layoutParams as RecyclerView.LayoutParams
            if (isVisible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT
                param.width = ViewGroup.LayoutParams.MATCH_PARENT
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
                param.height = 0
                param.width = 0
            }
            itemView.layoutParams = param
        }
    }

}
