package com.galrenex.town.dmhsalon.bean;

/** One cached business row: its theme colour, its background flag ("true"/"false") and its logo. */
public class BusinessData {
    private final String themecolor;
    private final String background;
    private final byte[] image_logo;

    public BusinessData(String themecolor, String background, byte[] image_logo) {
        this.themecolor = themecolor;
        this.background = background;
        this.image_logo = image_logo;
    }

    public String getThemecolor() {
        return themecolor;
    }

    public String getBackground() {
        return background;
    }

    public byte[] getImage_logo() {
        return image_logo;
    }
}
