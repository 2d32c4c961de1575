/*
 * Unchecked exception with no message; if it leaves a Spring MVC handler, the response status
 * becomes 401 Unauthorized.
 */
package com.hp.app.apiList.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.UNAUTHORIZED)
public class UnAuthorizedAccessException extends RuntimeException {
}
