/*
 * Holds one product group: its row id, group id, group type id, name and sector id, with its image
 * name built from the group type id.
 */
package com.melvirex.products;

public class Group extends Categories {

	public int SectorId;
	public Sector SectorRef;
	public int GroupId;
	public int GroupTypeId;
	
	public Group(int id, int groupId, int groupTypeId, String name, int sectorId){
		this.Id = id;
		this.GroupId = groupId;
		this.GroupTypeId = groupTypeId;
		this.Name = name;
		this.SectorId = sectorId;
	}

	@Override
	protected String ImageName() {
		return "finder_group_" + GroupTypeId;
	}
}
