package tv.filma24.jbu.room;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * The last episode opened from a serial; MainActivity keeps one row per serial.
 */
@Entity(tableName = "episode")
public class Episode {

    /**
     * The constructor leaves this at 0, which Room's autoGenerate takes as unset, so insert
     * assigns a new key.
     */
    @PrimaryKey(autoGenerate = true)
    private int sid;

    private String title;

    private String link;

    /**
     * Stored in the column "serial", so queries must use that name, not serialName.
     */
    @ColumnInfo(name = "serial")
    private String serialName;

    public Episode(String title, String link, String serialName) {
        this.title = title;
        this.link = link;
        this.serialName = serialName;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getSerialName() {
        return serialName;
    }
}
