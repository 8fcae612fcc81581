/*
 * Shows a database query's children as rows that follow the branch manager's snapshot array: the
 * count, each item and each bind read that array at the moment they are asked. Each row is
 * inflated from one layout, wrapped in a holder built by reflection, and given with its decoded
 * model to the subclass's populateViewHolder. The manager is created in the constructor with this
 * adapter, and cleanup() is passed on to it.
 */
package com.zentaza.doctalk.common.firebase;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.Query;

/**
 * A RecyclerView adapter that shows the children of a Realtime Database query, one row each, kept
 * in step with the database by FirebaseBranchManager. Subclasses fill each row in
 * populateViewHolder; call cleanup() to stop listening.
 *
 * @param <T>  the model class each child is read as
 * @param <VH> the view holder class; it needs a public constructor taking the row View
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Class<T> modelClass;
    private final int modelLayout;
    private final Class<VH> viewHolderClass;
    private final FirebaseBranchManager branchManager;

    public FirebaseRecyclerAdapter(Class<T> modelClass, @LayoutRes int modelLayout, Class<VH> viewHolderClass, Query query) {
        this.modelClass = modelClass;
        this.modelLayout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        branchManager = new FirebaseBranchManager(query, this, false);
    }

    public void cleanup() {
        branchManager.cleanup();
    }

    @Override
    public int getItemCount() {
        return branchManager.getSnapshotArray().size();
    }

    public T getItem(int position) {
        // Decodes the snapshot again on every call, so each bind gets a new model object.
        return branchManager.getSnapshotArray().get(position).getValue(modelClass);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(modelLayout, parent, false);
        try {
            // Needs a public constructor taking only a View; without one, as with a non-static
            // inner class, the lookup throws and is rethrown unchecked.
            return viewHolderClass.getConstructor(View.class).newInstance(view);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        populateViewHolder(viewHolder, getItem(position), position);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);
}
