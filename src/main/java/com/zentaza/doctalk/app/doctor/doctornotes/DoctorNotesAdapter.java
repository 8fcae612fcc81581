/*
 * Supplies a view pager with one DoctorNoteFragment per note for a doctor and patient, kept
 * current from a database query ordered by pageRank. Each snapshot rebuilds the list in reverse
 * query order. getItemPosition maps existing fragments to their note's new index by key, so the
 * pager can keep, move or drop them. cleanUp ends the database listener.
 */
package com.zentaza.doctalk.app.doctor.doctornotes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zentaza.doctalk.app.doctor.DoctorApplication;
import com.zentaza.doctalk.common.firebase.FirebaseBranch;
import com.zentaza.doctalk.common.rx.DatabaseAPI;
import com.zentaza.doctalk.common.rx.RxBus;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public class DoctorNotesAdapter
    extends FragmentStatePagerAdapter {

    private RxBus rxBus;

    /**
     * Highest pageRank first; each snapshot replaces the whole list.
     */
    private ArrayList<DoctorNote> doctorNotes;

    private CompositeSubscription mCompositeSubscription;

    public DoctorNotesAdapter(FragmentManager fm,
                              Context context,
                              String doctorUid,
                              String patientUid) {
        super(fm);
        rxBus = RxBus.INSTANCE;
        doctorNotes = new ArrayList<>();
        mCompositeSubscription = new CompositeSubscription();
        Query doctorNotesRef = DoctorApplication.getFirebaseRootReference()
                                                .child(FirebaseBranch.DOCTOR_NOTES.getSimpleName())
                                                .child(doctorUid)
                                                .child(patientUid)
                                                .orderByChild("pageRank");
        mCompositeSubscription.add(DatabaseAPI.INSTANCE
                .observeValueEvent(doctorNotesRef)
                .subscribe(dataSnapshot -> {
                    // Observers hear of new data before the list is cleared and refilled.
                    if (rxBus.hasObservers()) {
                        rxBus.send(new DataInsertedEvent());
                    }
                    doctorNotes.clear();
                    // The pager is told about the empty list first, and the second notify call
                    // below reports the final contents.
                    notifyDataSetChanged();
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        DoctorNote doctorNote = data.getValue(DoctorNote.class);
                        doctorNote.setKey(data.getKey());
                        // Inserting at 0 reverses the ascending query order: ranks 1, 2, 3 end up
                        // as 3, 2, 1, so page 1 is the highest rank.
                        doctorNotes.add(0, doctorNote);
                    }
                    notifyDataSetChanged();
                }));
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new DoctorNoteFragment();
        Bundle args = new Bundle();
        // Page numbers are 1-based for display, and the total is the list size when the fragment
        // is created.
        args.putInt(DoctorNoteFragment.PAGE_NUMBER, position + 1);
        args.putInt(DoctorNoteFragment.TOTAL_PAGES, getCount());
        args.putString(DoctorNoteFragment.DOWNLOAD_URL, doctorNotes.get(position).getDownloadUrl());
        args.putString(DoctorNoteFragment.KEY, doctorNotes.get(position).getKey());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return doctorNotes.size();
    }

    public void cleanUp() {
        // Unlike unsubscribe, clear leaves the composite able to accept new subscriptions.
        mCompositeSubscription.clear();
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment whose key is no longer in the list gets POSITION_NONE and is removed.
        // Otherwise its current index is returned, so a note that moved from index 0 to 2 after an
        // insert reports 2.
        int index = -1;
        DoctorNoteFragment tempFragment = (DoctorNoteFragment) object;
        String key = tempFragment.getKey();
        for (int i = 0; i < doctorNotes.size(); i++) {
            if (doctorNotes.get(i).getKey().equals(key)) {
                index = i;
                break;
            }
        }
        return index < 0 ? POSITION_NONE : index;
    }

    public DoctorNote getDoctorNote(int position) {
        return doctorNotes.get(position);
    }
}
