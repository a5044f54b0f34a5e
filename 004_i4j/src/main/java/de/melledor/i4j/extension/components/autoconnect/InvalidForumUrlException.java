/*
 * Checked exception whose message-only and message-plus-cause constructors pass their arguments
 * straight to Exception.
 */
package de.melledor.i4j.extension.components.autoconnect;

public class InvalidForumUrlException extends Exception {

  private static final long serialVersionUID = 1231830967356801781L;

  public InvalidForumUrlException(String message, Throwable cause) {
    super(message, cause);
  }

  public InvalidForumUrlException(String message) {
    super(message);
  }

}
