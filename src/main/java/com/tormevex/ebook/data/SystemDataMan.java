/*
 * Lazily created singleton over prefs: day/night defaults to 0 and the font level to 1.
 * getBookFontSizeStr maps the saved level through FONT_SIZES, so the default 1 gives "18px". The
 * level must stay within 0 to 3, since any other index into the four-entry array throws.
 */
package com.tormevex.ebook.data;

import com.tormevex.base.http.SuperDataMan;

/**
 * Reader settings kept in prefs: day (0) or night (1), and the font size level 0-3.
 */
public class SystemDataMan {
    private static final String[] FONT_SIZES = {"16px", "18px", "21px", "24px"};
    private static SystemDataMan systemDataMan;

    public static synchronized SystemDataMan getSystemDataMan() {
        if (systemDataMan == null) {
            systemDataMan = new SystemDataMan();
        }
        return systemDataMan;
    }

    public int getDayNight() {
        return SuperDataMan.getPref("config_day_night", 0);
    }

    public void saveDayNight(int dayNight) {
        SuperDataMan.savePref("config_day_night", dayNight);
    }

    public int getFontSize() {
        return SuperDataMan.getPref("config_font_size", 1);
    }

    public void saveFontSize(int level) {
        SuperDataMan.savePref("config_font_size", level);
    }

    /**
     * Element 0 is the CSS font-size of the saved level.
     */
    public String[] getBookFontSizeStr() {
        return new String[]{FONT_SIZES[getFontSize()]};
    }
}
