/*
 * Holds the fields of a registration form as plain strings, each with a getter that returns it and
 * a setter that stores it as given; nothing here checks, trims or formats any value.
 */
package com.ta.voicepod.bean;

public class RegisterUser {

	/**
	 * All thirteen fields start as null, so a getter called before its setter returns null, and a
	 * form sent without every setter having run carries nulls.
	 */
	private String email;
	private String password;
	private String firstName;
	private String lastName;
	private String company;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zip;
	private String country;
	private String ph_Type;
	private String phone;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		// Stored as typed, in plain text, for as long as this object is kept.
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPh_Type() {
		return ph_Type;
	}

	public void setPh_Type(String ph_Type) {
		this.ph_Type = ph_Type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		// The setters accept null and empty strings alike; callers decide whether a field is
		// required before filling this object.
		this.phone = phone;
	}
}
