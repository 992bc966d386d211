// Stand-in for Firebase Realtime Database, client and server in one, which no registry here
// serves. The database is an in-memory JSON tree, empty at start: nested maps with leaf values.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The whole tree: null while empty, else a map from child keys to subtrees or leaf values. */
    Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
