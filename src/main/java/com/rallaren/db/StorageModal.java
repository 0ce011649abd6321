/*
 * Holds one saved-file record, with one field for each table column, and is read and written by
 * the database helper. The ten-argument constructor takes an id and is the one Get_Record uses
 * when it builds a modal from a row. The nine-argument and empty constructors leave the id at its
 * default 0, which does not matter for Add_Records because it never stores the id. The getters and
 * setters only read and write the public fields, so other code can also change those fields
 * directly.
 */
package com.rallaren.db;

public class StorageModal {

    /**
     * Update_Records and lookups by id match rows by this value, so a modal whose id was never set
     * matches no stored row, since SQLite only assigns positive ids.
     */
    public int _id;
    /**
     * _cache_path maps to the file_cache_path column and _date_time maps to file_created_at; every
     * other field name matches its column.
     */
    public String _title, _thumb_url, _pdf_video_path, _file_type, _file_name, _file_extension, _file_basename, _cache_path, _date_time;

    // Empty constructor
    public StorageModal(){
    }

    // constructor
    public StorageModal(int id, String title, String thumb_url, String pdf_video_path, String file_type, String file_name, String file_extension, String file_basename, String cache_path, String date_time){
        // The arguments come in column order, matching the cursor indexes 0 to 9 that Get_Record
        // passes in.
        this._id = id;
        this._title = title;
        this._thumb_url = thumb_url;
        this._pdf_video_path = pdf_video_path;
        this._file_type = file_type;
        this._file_name = file_name;
        this._file_extension = file_extension;
        this._file_basename = file_basename;
        this._cache_path = cache_path;
        this._date_time = date_time;
    }

    // constructor
    public StorageModal(String title, String thumb_url, String pdf_video_path, String file_type, String file_name, String file_extension, String file_basename, String cache_path, String date_time){
        this._title = title;
        this._thumb_url = thumb_url;
        this._pdf_video_path = pdf_video_path;
        this._file_type = file_type;
        this._file_name = file_name;
        this._file_extension = file_extension;
        this._file_basename = file_basename;
        this._cache_path = cache_path;
        this._date_time = date_time;
    }

    // getting ID
    public int getID(){
        // Returns 0 for a modal made by the empty or nine-argument constructor until setID is
        // called.
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting title
    public String getTitle(){
        return this._title;
    }

    // setting title
    public void setTitle(String title){
        this._title = title;
    }

    // getting thumb_url
    public String getThumburl(){
        return this._thumb_url;
    }

    // setting thumb_url
    public void setThumburl(String thumb_url){
        this._thumb_url = thumb_url;
    }

    // getting pdf_video_path
    public String getPdfVideoPath(){
        return this._pdf_video_path;
    }

    // setting pdf_video_path
    public void setPdfVideoPath(String pdf_video_path){
        this._pdf_video_path = pdf_video_path;
    }

    // getting file_type
    public String getFileType(){
        return this._file_type;
    }

    // setting file_type
    public void setFileType(String file_type){
        this._file_type = file_type;
    }

    // getting file_name
    public String getFileName(){
        return this._file_name;
    }

    // setting file_name
    public void setFileName(String file_name){
        this._file_name = file_name;
    }

    // getting file_extension
    public String getFileExtension(){
        return this._file_extension;
    }

    // setting file_extension
    public void setFileExtension(String file_extension){
        this._file_extension = file_extension;
    }

    // getting file_basename
    public String getFileBasename(){
        return this._file_basename;
    }

    // setting file_basename
    public void setFileBasename(String file_basename){
        this._file_basename = file_basename;
    }

    // getting cache_path
    public String getFileCachePath(){
        // These accessor names say file cache path while the field is _cache_path; both refer to
        // the file_cache_path column.
        return this._cache_path;
    }

    // setting cache_path
    public void setFileCachePath(String cache_path){
        this._cache_path = cache_path;
    }

    // getting DateTime
    public String getFileCreatedAt(){
        // Returns whatever text was stored; no date format is checked or parsed here.
        return this._date_time;
    }
    // setting DateTime
    public void setFileCreatedAt(String date_time){
        this._date_time = date_time;
    }
}
