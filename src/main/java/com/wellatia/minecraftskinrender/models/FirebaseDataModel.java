package com.wellatia.minecraftskinrender.models;

import java.util.ArrayList;

/** The skins shown in the grid; MainActivity clears and sorts the list in place. */
public class FirebaseDataModel {

    private final ArrayList<FirebaseMVC> firebaseMVCArrayList = new ArrayList<>();

    public ArrayList<FirebaseMVC> getFirebaseMVCArrayList() {
        return firebaseMVCArrayList;
    }

    public void AddDataToArrayList(int skinId, int downloads, int views, int resIdA, int resIdB) {
        firebaseMVCArrayList.add(new FirebaseMVC(skinId, downloads, views, resIdA, resIdB));
    }
}
