/*
 * Declares a service with no members of its own, taking everything from BaseService.
 */
package com.sytedor.dialer.service;

import com.sytedor.fridaybase.service.BaseService;

public class DialerService extends BaseService
{

}
