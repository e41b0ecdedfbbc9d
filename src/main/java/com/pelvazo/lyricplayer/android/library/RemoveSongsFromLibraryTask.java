/*
 * Deletes the songs selected in a DialogRemoveSongsFromStorage from the external media store in
 * the background, then reports the outcome back to that dialog. doInBackground builds one where
 * clause over all selected ids, deletes through the ContentResolver and notifies observers of the
 * media provider. onPostExecute then hands success or failure to dialog.onRemoveFinished unless
 * the task was aborted.
 */
package com.pelvazo.lyricplayer.android.library;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvazo.common.Log;
import com.pelvazo.common.TaskResult;

import java.util.ArrayList;

final class RemoveSongsFromLibraryTask extends DialogRemoveTask {

        /**
         * Field initializers run after super(dialog) returns, so this reads the list from the
         * dialog as the parent constructor left it, once per task.
         */
        private ArrayList<DialogRemoveSongsFromStorage.Item> songs = dialog.selectedItems;

                @Override
        protected final Object doInBackground() {
                return deleteSongs();
        }

                @Override
        protected final void onPostExecute(final Object result) {
                // doInBackground always returns a TaskResult, so this cast holds.
                final TaskResult<Void> taskResult = (TaskResult<Void>) result;
                if (!isAborted() && dialog != null) {
                        dialog.onRemoveFinished(taskResult.error == null);
                }
        }

        public RemoveSongsFromLibraryTask(DialogRemoveSongsFromStorage dialog) {
                super(dialog);
        }
        
        private TaskResult<Void> deleteSongs() {
        try {
                final int n = songs.size();

                // An empty selection deletes nothing and still reports success.
                if (n > 0) {
                        final StringBuilder builder = new StringBuilder();
                        builder.append("_id");
                        // Example: ids 3 and 7 give "_id IN ( 3, 7 )", while a single id 5 gives
                        // "_id = 5".
                        if (n != 1) {
                                builder.append(" IN (");
                                for (int i = 0; i < n; i++) {
                                        if (i > 0) {
                                                builder.append(", ");
                                        } else {
                                                builder.append(" ");
                                        }
                                        builder.append(songs.get(i).id);
                                }
                                builder.append(" )");
                        } else {
                                builder.append(" = ");
                                builder.append(songs.get(0).id);
                        }

                        final String where = builder.toString();
                        final ContentResolver contentResolver = context
                                .getContentResolver();
                        contentResolver.delete(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, null);
                        // Notifies observers of the whole media authority so that lists built on
                        // it can reload.
                        contentResolver.notifyChange(
                                Uri.parse("content://media"), null);
                }
        } catch (Exception e) {
                // Any exception, including one from the delete itself, becomes a failed result
                // instead of propagating.
                Log.verboseWithThrowable(
                                "DialogRemoveSongsFromStorage::TaskRemoveFromLibrary::doInBackground: failed",
                                e);
                return new TaskResult<Void>(e);
        }

        return new TaskResult<Void>(null);
}
}
