package com.wellatia.minecraftskinrender.models;

/**
 * One bundled skin with the counts read from the database: resIdA is its grid thumbnail, resIdB
 * its skin texture.
 */
public class FirebaseMVC {

    private final int skinId, downloads, views, resIdA, resIdB;

    public FirebaseMVC(int skinId, int downloads, int views, int resIdA, int resIdB) {
        this.skinId = skinId;
        this.downloads = downloads;
        this.views = views;
        this.resIdA = resIdA;
        this.resIdB = resIdB;
    }

    public int getSkinId() {
        return skinId;
    }

    public int getDownloads() {
        return downloads;
    }

    public int getViews() {
        return views;
    }

    public int getResIdA() {
        return resIdA;
    }

    public int getResIdB() {
        return resIdB;
    }
}
