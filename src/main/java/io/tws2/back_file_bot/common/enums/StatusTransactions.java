/*
 * Holds the two transaction outcomes, success and error, each carrying a lowercase string equal to
 * its constant name.
 */
package io.tws2.back_file_bot.common.enums;

public enum StatusTransactions {
  success("success"),
  error("error");

  private final String value;

  StatusTransactions(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
