/*
 * Pairs a number of attempts with a timeout; the no-argument constructor leaves both at zero, and
 * after that they change only by writing the public fields.
 */
package com.almetor.even.monzino.models.scheduling;

public class NotificationRules {
	public int numAttempts;
	public long timeout;
	
	public NotificationRules()
	{
	}
	
	private void setNumAttempts(int numAttempts)
	{
		this.numAttempts=numAttempts;
	}

	private void setTimeout(long timeout)
	{
		this.timeout=timeout;
	}
	
	public int getNumAttempts() {
		return numAttempts;
	}
	
	public long getTimeout() {
		return timeout;
	}

	public NotificationRules(int numAttempts, long timeout){
		setNumAttempts(numAttempts);
		setTimeout(timeout);
	}

}
