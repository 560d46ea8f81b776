package rpd.rapidcleaner.app;

/**
 * Empty holder class; the private constructor prevents any instantiation.
 */
public final class R$bool {
  private R$bool() {}
}
