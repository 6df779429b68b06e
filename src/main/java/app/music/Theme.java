package app.music;

/** The looks a ListDialog can take: its title bar's background and text colours. */
public final class Theme {

    public enum ThemeStyle {
        DEFAULT_STYLE(0xFF212121, 0xFFFFFFFF),
        LIGHT(0xFFFFFFFF, 0xFF212121);

        final int background;
        final int textColor;

        ThemeStyle(int background, int textColor) {
            this.background = background;
            this.textColor = textColor;
        }
    }
}
