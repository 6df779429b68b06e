package app.music;

/**
 * Makes the disk cache file name of an image URL.
 */
public interface NameGenerator {
    String generate(String url);
}
