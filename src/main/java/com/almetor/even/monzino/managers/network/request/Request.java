/*
 * Abstract, empty root type shared by every request class shown.
 */
package com.almetor.even.monzino.managers.network.request;

public abstract class Request
{
}
