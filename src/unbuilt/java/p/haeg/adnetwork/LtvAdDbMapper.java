/*
 * Maps a lifetime-value ad record to and from database rows. fromCursor reads fields by column
 * position, and toContentValues writes them under named columns.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;
import android.database.Cursor;

import com.mibefen.sdk.engine.features.ltv.LtvAd;

import org.json.JSONArray;

public class LtvAdDbMapper extends DbMapper<LtvAd> {

    @Override
    public LtvAd fromCursor(Cursor cursor) {
        // Returns null for a null or empty cursor; otherwise it reads whatever row the caller has
        // positioned the cursor on.
        if (cursor == null || cursor.getCount() < 1) {
            return null;
        }
        LtvAd ltvAd = new LtvAd();
        // Columns are read by position from 1 upward, and position 0 is never read. Position 15
        // holds the triggers JSON and 16 the return time, so the table's column order must match
        // these indices.
        ltvAd.setPimp_id(cursor.getString(1));
        ltvAd.setImp_id(cursor.getString(2));
        ltvAd.setPadf(cursor.getInt(3));
        ltvAd.setCreative_id(cursor.getString(4));
        ltvAd.setMediation(cursor.getInt(5));
        ltvAd.setMediation_ver(cursor.getString(6));
        ltvAd.setAd_network(cursor.getInt(7));
        ltvAd.setAd_network_ver(cursor.getString(8));
        ltvAd.setAd_loaded_ts(cursor.getLong(9));
        ltvAd.setAd_display_ts(cursor.getLong(10));
        ltvAd.setAd_close_ts(cursor.getLong(11));
        ltvAd.setAd_clicks(cursor.getInt(12));
        ltvAd.setRevenue(cursor.getDouble(13));
        ltvAd.setPrecision(cursor.getString(14));
        ltvAd.setReturn_time(cursor.getLong(16));
        // The trigger list is parsed last, so a parse failure leaves it unset and the ad is still
        // returned with every other field filled.
        try {
            ltvAd.setBlocked_triggers(JsonUtils.toStringList(cursor.getString(15)));
        } catch (Exception e) {
        }
        return ltvAd;
    }

    public ContentValues toContentValues(LtvAd ltvAd) {
        ContentValues values = new ContentValues();
        // A null ad yields empty values rather than an exception.
        if (null == ltvAd) return values;
        values.put("puuid", ltvAd.getPimp_id());
        values.put("iuuid", ltvAd.getImp_id());
        values.put("padf", ltvAd.getPadf());
        values.put("cid", ltvAd.getCreative_id());
        values.put("me", ltvAd.getMediation());
        values.put("me_ver", ltvAd.getMediation_ver());
        values.put("an", ltvAd.getAd_network());
        values.put("an_ver", ltvAd.getAd_network_ver());
        values.put("lt", ltvAd.getAd_loaded_ts());
        values.put("dt", ltvAd.getAd_display_ts());
        values.put("ct", ltvAd.getAd_close_ts());
        values.put("clicks", ltvAd.getAd_clicks());
        values.put("rev", ltvAd.getRevenue());
        values.put("pr", ltvAd.getPrecision());
        values.put("rt", ltvAd.getReturn_time());
        // The trigger list is stored as JSON array text, the form fromCursor parses with
        // JsonUtils.toStringList.
        values.put("blocked_triggers", new JSONArray(ltvAd.getBlocked_triggers()).toString());
        return values;
    }
}
