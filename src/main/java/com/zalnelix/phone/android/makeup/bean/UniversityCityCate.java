/*
 * Holds three raw ArrayLists that the constructor creates empty; clean empties all of them, and
 * isEmpty reports true only when all three are empty.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class UniversityCityCate {
	public ArrayList types = null;
	public ArrayList district = null;
	public ArrayList bussdist = null;
	public UniversityCityCate(){
		types = new ArrayList();
		district = new ArrayList();
		bussdist = new ArrayList();
	}
	public void clean(){
		types.clear();
		district.clear();
		bussdist.clear();
	}
	public Boolean isEmpty(){
		if(types.isEmpty() && district.isEmpty()&&bussdist.isEmpty()){
			return true;
		}else{
			return false;
		}
	}
}
