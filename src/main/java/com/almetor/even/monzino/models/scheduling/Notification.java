/*
 * Plain value object for a notification: an id, a name, a rules string and a typology. The private
 * setters are reached only from the four-argument constructor, and the no-argument constructor
 * leaves all four fields null until the public fields are written directly.
 */
package com.almetor.even.monzino.models.scheduling;

import java.math.BigInteger;

public class Notification {
	public BigInteger id;
	public String name;
	public String rules;
	public NotificationTypology typology;
	
	public Notification()
	{
	}
	
	private void setId(BigInteger id)
	{
		this.id=id;
	}
	
	private void setName(String name)
	{
		this.name=name;
	}
	
	private void setRules(String rules)
	{
		this.rules=rules;
	}
	
	private void setTypology(NotificationTypology typology)
	{
		this.typology=typology;
	}
	
	public BigInteger getId() {
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getRules() {
		return rules;
	}
	
	public NotificationTypology getTypology() {
		return typology;
	}
	
	public Notification(BigInteger id, String name, String rules, NotificationTypology typology){
		setId(id);
		setName(name);
		setRules(rules);
		setTypology(typology);
	}
	
	
}
