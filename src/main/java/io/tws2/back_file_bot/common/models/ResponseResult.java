/*
 * Carries a response outcome: a success flag, a transaction status, a message and a typed payload,
 * all exposed through getters.
 */
package io.tws2.back_file_bot.common.models;

import io.tws2.back_file_bot.common.enums.StatusTransactions;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ResponseResult<T> {
  private boolean success;
  private StatusTransactions status;
  private String message;
  private T payload;
}
