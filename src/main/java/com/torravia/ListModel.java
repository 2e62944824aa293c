/*
 * Holds a status string and a list of ResultModel entries, with accessors and a one-line text
 * summary.
 */
package com.torravia;

import java.util.ArrayList;
import java.util.List;

public class ListModel
{
	private String status;    
	private List<ResultModel> results = new ArrayList<ResultModel>(); 
	
	public ListModel(){}   
	public ListModel(String status, List<ResultModel> results) {  
	    this.status = status;  
	    // Stores the caller's list itself, so later changes to it show through getResults.
	    this.results = results;  
	}    
	public String getStatus() {  
	    return status;  
	}  
	    
	public void setStatus(String status){  
	    this.status = status;  
	    } 
	    
	public List<ResultModel> getResults() {  
	    return results;  
	}  
	    
	public void setResult(List<ResultModel> results) {  
	    this.results = results;  
	}  

	@Override  
	public String toString(){
		String szVal = "";
		szVal += "Status: [" + status + "]";
		szVal += " Size: [" + results.size() + "]";
		for(int index=0; index<results.size(); index++)
		{
			szVal += " " + (index + 1) + " = ["
					+ results.get(index).toString() + "]";
		}
	    
        return szVal;
	}
}
