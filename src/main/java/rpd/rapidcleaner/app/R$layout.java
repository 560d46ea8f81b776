package rpd.rapidcleaner.app;

/**
 * Empty holder class; the private constructor prevents any instantiation.
 */
public final class R$layout {
  private R$layout() {}
}
