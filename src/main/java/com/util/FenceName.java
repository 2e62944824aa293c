/*
 * Keeps a key-to-name map as JSON in a file under the app's files directory. The map is loaded at
 * construction and loaded again on demand while it is still unloaded. setName changes memory only;
 * save applies the change and then writes the whole map, creating the folder first.
 */
package com.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class FenceName {
	
	private Context context;
	
	public static final String FENCE_NAME_FOLDER = "/fname";
	
	private String fileName;
	
	private JSONObject names;
	
	private boolean checkFile()
	{
		File file = new File(context.getFilesDir().getAbsolutePath()+FENCE_NAME_FOLDER+"/"+fileName);
		if(file.exists())
		{
			return true;
		}else {
			return false;
		}
	}
	
	private void checkExit()
	{
		File file = new File(context.getFilesDir().getAbsolutePath()+FENCE_NAME_FOLDER);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	public FenceName(Context context,String fileName)
	{
		this.context = context;
		this.fileName = fileName;
		readFile();
	}
	private void readFile()
	{
		String result = Tools.readFile(context.getFilesDir().getAbsolutePath()+FENCE_NAME_FOLDER+"/"+fileName);
		if(!"".equals(result)){
			names = JSON.parseObject(result);
		}	
	}
	
	/**
	 * Returns "" when the key is absent or no map could be loaded; a file created since
	 * construction is read on this call.
	 */
	public String getName(String key)
	{
		String name = "";
		if(names != null)
		{
			name = name(key);
		}else if(checkFile()) {
			readFile();
			name = name(key);
		}else {
			name = "";
		}
		return name;
	}
	private String name(String key)
	{
		String name = "";
		if(null == names) 
			name = "";
		else 
		{
			if(names.containsKey(key)){
				name = names.getString(key);
			}else {
				name = "";
			}
		}
		return name;
	}
	
	/**
	 * Prefers an existing file's entries over starting an empty map, so a first edit keeps names
	 * already saved.
	 */
	public void setName(String key,String value)
	{
		if(names != null){
			names.put(key, value);
		}else {
			if(checkFile())
			{
				readFile();
				if(names != null){
					names.put(key, value);
					return;
				}
			}
			names = new JSONObject();
			names.put(key, value);
		}
	}
	
	/**
	 * Writes to disk only when a loaded map actually contained the key.
	 */
	public void deleteName(String key){
		if(names != null){
			if(names.containsKey(key)){
				names.remove(key);
				Tools.saveFile(context.getFilesDir().getAbsolutePath()+FENCE_NAME_FOLDER+"/"+fileName, names.toString());	
			}
		}
	}
	
	public void save(String key,String value){
		setName(key, value);
		// The folder must exist before saveFile writes into it.
		checkExit();
		Tools.saveFile(context.getFilesDir().getAbsolutePath()+FENCE_NAME_FOLDER+"/"+fileName, names.toString());	
	}

}
