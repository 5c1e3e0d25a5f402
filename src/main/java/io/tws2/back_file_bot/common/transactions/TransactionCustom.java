/*
 * Static factories that build every HTTP reply as a ResponseEntity wrapping a ResponseResult of a
 * flag, an outcome status, a message and a payload. Success replies pair true, success and HTTP
 * 200; failure replies pair false, error and 400 or 401. Field-validation failures are turned into
 * a payload by ValidationsApiUtil before being wrapped.
 */
package io.tws2.back_file_bot.common.transactions;

import io.tws2.back_file_bot.common.enums.StatusTransactions;
import io.tws2.back_file_bot.common.models.ResponseResult;
import io.tws2.back_file_bot.common.util.ValidationsApiUtil;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;

public class TransactionCustom {
  /**
   * Turns the binding errors into a map holding the "error" text and the per-field messages, and
   * sends it as the payload of a 400 reply.
   */
  public static ResponseEntity<ResponseResult<?>> errorFields(BindingResult resultBinding) {
    Map<String, Object> errors = ValidationsApiUtil.validateErrorField(resultBinding);
    return new ResponseEntity<>(
        new ResponseResult<>(false, StatusTransactions.error, "ERROR IN FIELDS", errors),
        HttpStatus.BAD_REQUEST);
  }

  /**
   * With no arguments, the message defaults to "OK" and the payload to true.
   */
  public static ResponseEntity<ResponseResult<?>> ok() {
    return new ResponseEntity<>(
        new ResponseResult<>(true, StatusTransactions.success, "OK", true), HttpStatus.OK);
  }

  /**
   * A plain String argument resolves to this overload rather than ok(Object), so the text becomes
   * the message and the payload is true.
   */
  public static ResponseEntity<ResponseResult<?>> ok(String message) {
    return new ResponseEntity<>(
        new ResponseResult<>(true, StatusTransactions.success, message, true), HttpStatus.OK);
  }

  public static ResponseEntity<ResponseResult<?>> ok(String message, Object payload) {
    return new ResponseEntity<>(
        new ResponseResult<>(true, StatusTransactions.success, message, payload), HttpStatus.OK);
  }

  /**
   * Use this overload for non-String payloads; the message stays "OK".
   */
  public static ResponseEntity<ResponseResult<?>> ok(Object payload) {
    return new ResponseEntity<>(
        new ResponseResult<>(true, StatusTransactions.success, "OK", payload), HttpStatus.OK);
  }

  /**
   * Error replies carry a null payload; only the message and the status code differ between these
   * two factories.
   */
  public static ResponseEntity<ResponseResult<?>> badRequest(String message) {
    return new ResponseEntity<>(
        new ResponseResult<>(false, StatusTransactions.error, message, null),
        HttpStatus.BAD_REQUEST);
  }

  public static ResponseEntity<ResponseResult<?>> unauthorized(String message) {
    return new ResponseEntity<>(
        new ResponseResult<>(false, StatusTransactions.error, message, null),
        HttpStatus.UNAUTHORIZED);
  }
}
