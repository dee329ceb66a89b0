package com.melvivan.utman.db.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.TimeTuple;

/**
 * The second index covers the exact columns that isExist queries. The first index names
 * updateTime, which is not a field here and so must be a column from the embedded TimeTuple.
 */
@Entity(tableName = "PubgmGunInfo",
          indices = {@Index(value={"name","scope","type","updateTime"}),
                     @Index(value={"name","scope","posture","muzzle","butt","handle"})}
        )
public class PubgmGunInfo {

    // An id of 0 lets Room assign the next value on insert.
    @NonNull
    @PrimaryKey(autoGenerate = true)
    private int id;
    @NonNull
    @ColumnInfo(name = "name")
    private String name;
    @NonNull
    @ColumnInfo(name = "scope")
    private int scope ;
    @NonNull
    @ColumnInfo(name = "posture")
    private int posture;
    @NonNull
    @ColumnInfo(name = "muzzle")
    private String muzzle;
    @NonNull
    @ColumnInfo(name = "butt")
    private String butt;
    @NonNull
    @ColumnInfo(name = "handle")
    private String handle;
    @NonNull
    @ColumnInfo(name = "force")
    private int force;

    @NonNull
    @ColumnInfo(name = "type")
    private int type;

    @Embedded
    private TimeTuple timeTuple;

    // Queries the database with entries 1 to 6 of the array and ignores entry 0. For example,
    // {"x","gunA","4","1","c","s","h"} looks up name gunA, scope 4, posture 1 and attachments c, s
    // and h. Text that is not an integer throws NumberFormatException, and fewer than 7 entries
    // throw ArrayIndexOutOfBoundsException. The query runs on the calling thread.
    public static boolean isExist(String[] infoItems){
        PubgmGunInfo pubgmGunInfo= HjDbManager.get().db().pubgmGunInfo().getPubgmGunInfo(infoItems[1],
                Integer.valueOf(infoItems[2]),
                Integer.valueOf(infoItems[3]),
                infoItems[4],
                infoItems[5],
                infoItems[6]);
        return pubgmGunInfo!=null;
    }
    // Needs at least 9 entries: 1 to 6 as in isExist, 7 as force and 8 as type, with 2, 3, 7 and 8
    // parsed as integers. @Ignore makes Room use the other constructor when it reads rows.
    @Ignore
    public PubgmGunInfo(String[] infoItems){
        this(infoItems[1],Integer.valueOf(infoItems[2]),Integer.valueOf(infoItems[3]),
                infoItems[4],infoItems[5],infoItems[6],Integer.valueOf(infoItems[7]),Integer.valueOf(infoItems[8]));
    }
    public PubgmGunInfo(@NonNull String name, int scope, int posture, String muzzle,
                        String butt, String handle, int force,int type) {
        // One timestamp is used for both TimeTuple values, so a new row starts with equal times.
        long currentTime=System.currentTimeMillis();
        this.name = name;
        this.scope = scope;
        this.posture = posture;
        this.muzzle = muzzle;
        this.butt = butt;
        this.handle = handle;
        this.force = force;
        this.type=type;
        setTimeTuple(new TimeTuple(currentTime,currentTime));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getPosture() {
        return posture;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public String getMuzzle() {
        return muzzle;
    }

    public void setMuzzle(String muzzle) {
        this.muzzle = muzzle;
    }

    public String getButt() {
        return butt;
    }

    public void setButt(String butt) {
        this.butt = butt;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public int getForce() {
        return force;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Serialises the fields, including the id and the embedded timeTuple, to JSON with a new
        // Gson on each call.
        Gson gson=new Gson();
        return gson.toJson(this);
    }

    public TimeTuple getTimeTuple() {
        return timeTuple;
    }

    public void setTimeTuple(TimeTuple timeTuple) {
        this.timeTuple = timeTuple;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
