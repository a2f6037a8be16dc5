/**
 * Information concerning an interface of an IDL file
 */
class IdlInterface {
  /**
   * Text after the keyword, trimmed. Anything else on the declaration line stays in it.
   */
  public String name;

  // 1 for an interface, 2 for an exception
  public int type;

  public IdlInterface() {}
}
