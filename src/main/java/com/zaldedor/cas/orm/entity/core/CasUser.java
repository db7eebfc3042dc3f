/*
 * Maps one row of cas_user through plain getters and setters. getParsedRegions turns the stored
 * comma-separated regions into a list.
 */
package com.zaldedor.cas.orm.entity.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A user of the device, as provisioning downloads it. The password is kept as the hash that
 * SmopaUtils.getEncryptedPassword makes of it. A null flag counts as not admin, not blacklisted
 * and visible.
 */
@DatabaseTable(tableName = "cas_user")
public class CasUser extends ServerEntity {

	/**
	 * ORMLite makes a non-unique index for this column, and TableDefinition picks that index up
	 * when the database is created.
	 */
	@DatabaseField(columnName = "username", index = true)
	protected String username;

	@DatabaseField(columnName = "password_hash")
	protected String passwordHash;

	@DatabaseField(columnName = "first_name")
	protected String firstName;

	@DatabaseField(columnName = "last_name")
	protected String lastName;

	/**
	 * Boolean wrappers let these columns hold null, and reading code has to handle null.
	 */
	@DatabaseField(columnName = "is_admin")
	protected Boolean isAdmin;

	@DatabaseField(columnName = "is_blacklisted")
	protected Boolean isBlacklisted;

	@DatabaseField(columnName = "is_visible")
	protected Boolean isVisible;

	@DatabaseField(columnName = "last_synchronization_date")
	protected Date lastSynchronizationDate;

	/** The user's regions, comma separated. */
	@DatabaseField(columnName = "regions")
	protected String regions;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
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

	public Boolean getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(Boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public Boolean getIsBlacklisted() {
		return isBlacklisted;
	}

	public void setIsBlacklisted(Boolean isBlacklisted) {
		this.isBlacklisted = isBlacklisted;
	}

	public Boolean getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(Boolean isVisible) {
		this.isVisible = isVisible;
	}

	public Date getLastSynchronizationDate() {
		return lastSynchronizationDate;
	}

	public void setLastSynchronizationDate(Date lastSynchronizationDate) {
		this.lastSynchronizationDate = lastSynchronizationDate;
	}

	/**
	 * There is no getter for the raw text, so readers go through getParsedRegions.
	 */
	public void setRegions(String regions) {
		this.regions = regions;
	}

	/** @return the region names, trimmed, without empty ones; empty when the user has none */
	public List<String> getParsedRegions() {
		List<String> list = new ArrayList<String>();
		if (regions != null) {
			// For example, " north, ,south," gives ["north", "south"]. split drops the trailing
			// empty piece, and the trim check skips the blank one.
			for (String region : regions.split(",")) {
				if (region.trim().length() > 0) {
					list.add(region.trim());
				}
			}
		}
		// A new list is built on each call, so changing it does not touch regions.
		return list;
	}
}
