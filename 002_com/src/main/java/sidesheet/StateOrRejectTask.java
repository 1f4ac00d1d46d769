/*
 * Holds an object and an int whose meaning depends on which interface method is called. apply
 * treats the object as a SideSheetBehavior and moves it to the given state. get treats it as a
 * BatchStore, removes the mutation batch with that id and returns the refreshed documents for its
 * keys. Calling the method that does not match the stored object fails on the cast.
 */
package sidesheet;

import android.database.Cursor;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

import check.Assertions;
import common.QueryHandle;
import common.ViewAction;
import function.ValueSupplier;
import model.Batch;
import tasks.StateRunnable;
import text.Strings;
import viewsupport.ViewChecks;
import viewsupport.ViewRegistry;

public final class StateOrRejectTask implements ViewAction, ValueSupplier {
    public final Object target;
    public final int value;

    public StateOrRejectTask(int i, Object obj) {
        this.target = obj;
        this.value = i;
    }

    @Override // ViewAction
    public boolean apply(View child) {
        int i = SideSheetBehavior.u;
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        sideSheetBehavior.getClass();
        int state = this.value;
        // States 1 (dragging) and 2 (settling) are rejected before anything changes, so only
        // resting states reach the behavior.
        if (state == 1 || state == 2) {
            throw new IllegalArgumentException(Strings.concat(new StringBuilder("STATE_"), state == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference weakReference = sideSheetBehavior.n;
        // With no live view reference, the state is set directly through s; otherwise the change
        // goes through the StateRunnable.
        if (weakReference == null || weakReference.get() == null) {
            sideSheetBehavior.s(state);
        } else {
            View view = (View) sideSheetBehavior.n.get();
            StateRunnable runnable = new StateRunnable(sideSheetBehavior, state, 3);
            ViewParent parent = view.getParent();
            // When the parent has a pending layout and the view is attached, the change is posted
            // so it runs after layout; otherwise it runs at once.
            if (parent != null && parent.isLayoutRequested()) {
                // static read; initialises ViewRegistry before the attachment check
                WeakHashMap registry = ViewRegistry.views;
                if (ViewChecks.isAttached(view)) {
                    view.post(runnable);
                    return true;
                }
            }
            runnable.run();
        }
        return true;
    }

    @Override // ValueSupplier
    public Object get() {
        BatchStore store = (BatchStore) this.target;
        int i = this.value;
        QueryHandle query = store.mutationQueue.database.query("SELECT SUBSTR(mutations, 1, ?) FROM mutations WHERE uid = ? AND batch_id = ?");
        // Reads at most the first 1000000 bytes of the mutations blob for this user and batch id.
        query.bind(1000000, store.mutationQueue.uid, Integer.valueOf(i));
        Cursor cursor = query.open();
        Batch batch;
        try {
            batch = cursor.moveToFirst() ? store.mutationQueue.decodeBatch(i, cursor.getBlob(0)) : null;
        } catch (Throwable th) {
            try {
                cursor.close();
            } catch (Throwable suppressed) {
                th.addSuppressed(suppressed);
            }
            throw th;
        }
        cursor.close();
        // A missing row leaves batch null, so this check fails only after the cursor is closed.
        Assertions.require(batch != null, "Attempt to reject nonexistent batch!");
        store.mutationQueue.removeBatch(batch);
        store.mutationQueue.checkConsistency();
        store.overlays.removeForBatch(i);
        QueryHandle documents = store.documents;
        // Runs after the batch and its overlays are gone, so the stored documents are re-read from
        // the source without that batch.
        documents.update(((QueryHandle) documents.source).readAll(batch.keys()));
        return store.documents.read(batch.keys());
    }
}
