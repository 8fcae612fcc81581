/*
 * A base RecyclerView adapter for a chat, backed by a MessagesBranchManager built over the given
 * query in reverse order. Item count, items and ids come straight from the manager's live list.
 * getItemViewType picks one of six layouts from who sent the message and its type. Subclasses
 * supply the view holders, and cleanup stops the manager's listeners.
 */
package com.zentaza.doctalk.common.firebase;

import android.support.v7.widget.RecyclerView;

import com.zentaza.doctalk.common.core.UserType;
import com.zentaza.doctalk.common.models.Message;
import com.google.firebase.database.Query;

public abstract class MessagesRecyclerAdapter<T> extends RecyclerView.Adapter {

    private UserType userType;
    protected static final int FILE_LEFT=0;
    protected static final int FILE_RIGHT=1;
    protected static final int MESSAGE_LEFT=2;
    protected static final int MESSAGE_RIGHT=3;
    protected static final int BROADCAST_LEFT=4;
    protected static final int BROADCAST_RIGHT=5;

    protected MessagesBranchManager branchManager;

    public MessagesRecyclerAdapter(Query branch, UserType userType) {
        this.userType =userType;
        // Passes this adapter so the manager's notify calls reach it. The listeners start inside
        // this constructor, before any subclass constructor body runs.
        this.branchManager = new MessagesBranchManager(branch, this, true);
    }

    public void cleanup() {
        branchManager.cleanup();
    }

    @Override
    public int getItemCount() {
        return branchManager.getSnapshotArray().size();
    }

    public Message getItem(int position) {
        return parseSnapshot(branchManager.getSnapshotArray().get(position));
    }

    private Message parseSnapshot(MessageDataSnapshot snapshot) {
        return snapshot.getMessage();
    }

    @Override
    public long getItemId(int position) {
        // The id is the key's String hashCode widened to long, so key "a" gives 97.
        return branchManager.getSnapshotArray().get(position).getKey().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        int child = -1;
        int viewType = -1;                  //set error as default
        Message message = getItem(position);

        // Messages sent by the other party are shown on the left, own messages on the right
        if(message.getSentBy()!=null && message.getSentBy().toLowerCase().compareTo(this.userType.name().toLowerCase()) != 0){
            if(message.getType()!=null) {
                // prescription and report map to the file layout, broadcast maps to the broadcast
                // layout, and any other type maps to the plain message layout.
                switch (message.getType()) {
                    case "prescription":
                        child = 0;
                        break;
                    case "report":
                        child = 1;
                        break;
                    case "broadcast":
                        child = 2;
                        break;
                    default:
                        break;
                }
                switch (child) {
                    case 0:
                    case 1:
                        viewType = FILE_LEFT;
                        break;
                    case 2:
                        viewType = BROADCAST_LEFT;
                        break;
                    default:
                        viewType = MESSAGE_LEFT;
                        break;
                }
            }else{
                viewType =MESSAGE_LEFT;
            }
        }else{
            // Own messages, and messages with a null sentBy, use the same type mapping but with
            // the right-side layouts.
            if(message.getType()!=null) {
                switch (message.getType()) {
                    case "prescription":
                        child = 0;
                        break;
                    case "report":
                        child = 1;
                        break;
                    case "broadcast":
                        child = 2;
                        break;
                    default:
                        break;
                }
                switch (child) {
                    case 0:
                    case 1:
                        viewType = FILE_RIGHT;
                        break;
                    case 2:
                        viewType = BROADCAST_RIGHT;
                        break;
                    default:
                        viewType = MESSAGE_RIGHT;
                        break;
                }
            }else{
                viewType =MESSAGE_RIGHT;
            }
        }
        // Every path assigns one of the six constants, so -1 is never returned.
        return viewType;
    }
}
