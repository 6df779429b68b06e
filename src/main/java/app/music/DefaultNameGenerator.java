package app.music;

/**
 * Names a cached file by the hash code of its URL.
 */
public final class DefaultNameGenerator implements NameGenerator {

    @Override
    public String generate(String url) {
        return String.valueOf(url.hashCode());
    }
}
