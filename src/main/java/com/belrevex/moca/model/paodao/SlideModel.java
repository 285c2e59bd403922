/*
 * Holds one flower gift for the banner and moves it between forms. initWith fills it from a pushed
 * TuiBean, and initWithRpc fills it from an RPCModle, looking city names up through SlideManager.
 * The xUtils @Id field lets it be stored as a table row, and writeToParcel with the Parcel
 * constructor carries every field between screens. equals and hashCode look at the same five
 * fields, so a gift that arrives twice can be spotted. showSlideStr turns the fields into the
 * history line.
 */
package com.belrevex.moca.model.paodao;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrevex.moca.paodao.SlideManager;
import com.lidroid.xutils.db.annotation.Id;

/**
 * One flower gift shown on the sliding banner ("paodao"): who sent how many flowers to whom,
 * from which group, and how it is shown. Built from a pushed TuiBean or RPC message, kept in
 * rpc.db and handed between screens as a Parcelable.
 * <p>
 * In the pushed data f is the sender and t the receiver (i uid, n nickname, a avatar, c city
 * code), g the group (i id, n name), a the flower count, s the flowers won and l the lucky-flower
 * flag.
 */
public class SlideModel implements Parcelable {
    @Id
    private int id;
    /**
     * From a push this is the pushed version; initWithRpc copies ts into it, so for RPC gifts
     * version and ts are equal.
     */
    private long version;
    private String fromUid;
    private String fromNickname;
    private String fromAvatar;
    /**
     * Only initWithRpc or setFromCity fill this; initWith leaves it null.
     */
    private String fromCity;
    private String toUid;
    private String toNickname;
    private String toAvatar;
    private String toCity;
    private int groupId;
    private String groupName;
    /**
     * Number of flowers given; from a push it is parsed from text and falls back to 0.
     */
    private int amount;
    private int win_flower_count;
    /** 1 when the flowers are lucky flowers. */
    private int luck_flower;
    /** 0 full banner, 1 national, 2 top gift replayed, 3 small banner (city). */
    private int showType;
    /** Time of the gift in milliseconds. */
    private long ts;

    public SlideModel() {
    }

    /**
     * From a pushed "t.*" entry. Cities are left for the caller, which knows the code table.
     */
    public static SlideModel initWith(TuiBean tb) {
        // A null tb gives an empty model rather than null, so this factory never returns null,
        // unlike initWithRpc.
        SlideModel model = new SlideModel();
        if (tb == null) {
            return model;
        }
        model.version = tb.getVersion();
        TuiBean.FEntity from = tb.getF();
        // Any part may be missing; a missing part leaves its fields null or 0 instead of throwing.
        if (from != null) {
            model.fromUid = from.getI();
            model.fromNickname = from.getN();
            model.fromAvatar = from.getA();
        }
        TuiBean.FEntity to = tb.getT();
        if (to != null) {
            model.toUid = to.getI();
            model.toNickname = to.getN();
            model.toAvatar = to.getA();
        }
        TuiBean.GEntity group = tb.getG();
        if (group != null) {
            model.groupId = group.getI();
            model.groupName = group.getN();
        }
        // The push carries the count and time as text: " 12 " becomes 12, while null or "12a"
        // becomes 0.
        model.amount = parseInt(tb.getA());
        model.win_flower_count = tb.getS();
        model.luck_flower = tb.getL();
        model.ts = parseLong(tb.getTs());
        return model;
    }

    /**
     * From a gift message received over RPC; null when it carries no gift.
     */
    public static SlideModel initWithRpc(RPCModle rpcModle) {
        // A null message, or one without an rpc body, yields null, so callers must check the
        // result before using it.
        if (rpcModle == null || rpcModle.getRpc() == null) {
            return null;
        }
        RPCModle.RpcEntity rpc = rpcModle.getRpc();
        SlideModel model = new SlideModel();
        RPCModle.RpcEntity.FEntity from = rpc.getF();
        if (from != null) {
            model.fromUid = from.getI();
            model.fromNickname = from.getN();
            model.fromAvatar = from.getA();
            // The city code is turned into a name here, which initWith does not do.
            model.fromCity = SlideManager.getCityName(from.getC());
        }
        RPCModle.RpcEntity.TEntity to = rpc.getT();
        if (to != null) {
            model.toUid = to.getI();
            model.toNickname = to.getN();
            model.toAvatar = to.getA();
            model.toCity = SlideManager.getCityName(to.getC());
        }
        RPCModle.RpcEntity.GEntity group = rpc.getG();
        if (group != null) {
            model.groupId = group.getI();
            model.groupName = group.getN();
        }
        model.amount = rpc.getA();
        model.win_flower_count = rpc.getS();
        model.luck_flower = rpc.getL();
        model.ts = rpc.getTs();
        // No version is read from the RPC body, so version takes the gift time.
        model.version = rpc.getTs();
        return model;
    }

    /**
     * Trims, then parses; null and any text Integer.parseInt rejects (letters, decimals, values
     * past int range) give 0.
     */
    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Works like parseInt but for long: "1500000000000" parses, and "" gives 0.
     */
    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The line shown in the banner history list.
     */
    public String showSlideStr() {
        // Example: fromNickname " Amy ", toNickname "Bo", amount 3, luck_flower 0, groupName "G"
        // gives "Amy 送给 Bo 3朵鲜花「来自G」". A null nickname prints as empty.
        StringBuilder sb = new StringBuilder();
        sb.append(fromNickname == null ? "" : fromNickname.trim());
        sb.append(" 送给 ");
        sb.append(toNickname == null ? "" : toNickname.trim());
        // Only luck_flower exactly 1 picks the lucky wording; any other value prints plain
        // flowers.
        sb.append(' ').append(amount).append(luck_flower == 1 ? "朵幸运鲜花" : "朵鲜花");
        // The group suffix is added only when the name has text after trimming.
        if (groupName != null && groupName.trim().length() > 0) {
            sb.append(String.format("「来自%s」", groupName.trim()));
        }
        return sb.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getFromUid() {
        return fromUid;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getToUid() {
        return toUid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public String getToNickname() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public String getToAvatar() {
        return toAvatar;
    }

    public void setToAvatar(String toAvatar) {
        this.toAvatar = toAvatar;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getWin_flower_count() {
        return win_flower_count;
    }

    public void setWin_flower_count(int win_flower_count) {
        this.win_flower_count = win_flower_count;
    }

    public int getLuck_flower() {
        return luck_flower;
    }

    public void setLuck_flower(int luck_flower) {
        this.luck_flower = luck_flower;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    /**
     * The same gift: same sender, receiver, group, count and time. Show type and the local row id
     * do not count, so a gift pushed twice is recognised.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SlideModel)) {
            return false;
        }
        SlideModel other = (SlideModel) o;
        // Only these five fields decide equality, so gifts that differ in nickname, avatar, city,
        // version or flower flags still compare equal.
        return ts == other.ts && amount == other.amount && groupId == other.groupId
                && same(fromUid, other.fromUid) && same(toUid, other.toUid);
    }

    /**
     * Compares strings with null allowed: two nulls are equal, and a null and a value are not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal gifts hash alike; the long ts is
        // folded into an int by xoring its two 32-bit halves.
        int h = (int) (ts ^ (ts >>> 32));
        h = 31 * h + amount;
        h = 31 * h + groupId;
        h = 31 * h + (fromUid == null ? 0 : fromUid.hashCode());
        h = 31 * h + (toUid == null ? 0 : toUid.hashCode());
        return h;
    }

    @Override
    public String toString() {
        return "SlideModel{id=" + id + ", version=" + version + ", from=" + fromUid + "/" + fromNickname
                + ", to=" + toUid + "/" + toNickname + ", group=" + groupId + "/" + groupName
                + ", amount=" + amount + ", win=" + win_flower_count + ", luck=" + luck_flower
                + ", showType=" + showType + ", ts=" + ts + '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeLong(version);
        dest.writeString(fromUid);
        dest.writeString(fromNickname);
        dest.writeString(fromAvatar);
        dest.writeString(fromCity);
        dest.writeString(toUid);
        dest.writeString(toNickname);
        dest.writeString(toAvatar);
        dest.writeString(toCity);
        dest.writeInt(groupId);
        dest.writeString(groupName);
        dest.writeInt(amount);
        dest.writeInt(win_flower_count);
        dest.writeInt(luck_flower);
        dest.writeInt(showType);
        dest.writeLong(ts);
    }

    /**
     * Must read field for field in the order writeToParcel writes. A field added to one and not at
     * the same place in the other shifts every later value.
     */
    protected SlideModel(Parcel in) {
        id = in.readInt();
        version = in.readLong();
        fromUid = in.readString();
        fromNickname = in.readString();
        fromAvatar = in.readString();
        fromCity = in.readString();
        toUid = in.readString();
        toNickname = in.readString();
        toAvatar = in.readString();
        toCity = in.readString();
        groupId = in.readInt();
        groupName = in.readString();
        amount = in.readInt();
        win_flower_count = in.readInt();
        luck_flower = in.readInt();
        showType = in.readInt();
        ts = in.readLong();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild gifts from a Parcel; newArray
     * supplies typed arrays.
     */
    public static final Creator<SlideModel> CREATOR = new Creator<SlideModel>() {
        @Override
        public SlideModel createFromParcel(Parcel source) {
            return new SlideModel(source);
        }

        @Override
        public SlideModel[] newArray(int size) {
            return new SlideModel[size];
        }
    };
}
