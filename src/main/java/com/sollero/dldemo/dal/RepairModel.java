/*
 * Plain mutable bean for a short repair entry: an id, an add-time string, a customer name and a
 * service status, each set by the constructor and then read or overwritten through its own getter
 * and setter.
 */
package com.sollero.dldemo.dal;

public class RepairModel {
	int id;
	String add_time;
	String customer_name;
	int service_status;
	
	/**
	 * Arguments map one-to-one to fields with no checks.
	 */
	public RepairModel(int id, String add_time, String customer_name,
			int service_status) {
		super();
		this.id = id;
		this.add_time = add_time;
		this.customer_name = customer_name;
		this.service_status=service_status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	
	public int getService_status() {
		return service_status;
	}

	public void setService_status(int service_status) {
		this.service_status = service_status;
	}
	


}
