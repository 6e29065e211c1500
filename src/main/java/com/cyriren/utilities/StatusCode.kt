/*
 * Holds integer codes equal to standard HTTP status values for success and errors.
 */
package com.cyriren.utilities

object StatusCode
{
   val SUCCESS = 200
   val BAD_REQUEST = 400
   val UNAUTHORIZED = 401
   val SERVER_ERROR = 500
}
