// Stand-in for Google Play services' Task (not resolvable here): a task that has already completed
// successfully; listeners are called at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    public boolean isSuccessful() {
        return true;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
