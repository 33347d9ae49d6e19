// Stands in for com.firebase.ui.database.FirebaseRecyclerOptions (FirebaseUI database, not served
// here): the query a FirebaseRecyclerAdapter lists and the class each child is read as.
package com.firebase.ui.database;

import androidx.annotation.NonNull;

import com.google.firebase.database.Query;

public final class FirebaseRecyclerOptions<T> {
    final Query query;
    final Class<T> modelClass;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public static final class Builder<T> {
        private Query query;
        private Class<T> modelClass;

        @NonNull
        public Builder<T> setQuery(@NonNull Query query, @NonNull Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        @NonNull
        public FirebaseRecyclerOptions<T> build() {
            // build() here accepts no query; FirebaseUI's throws.
            return new FirebaseRecyclerOptions<>(query, modelClass);
        }
    }
}
