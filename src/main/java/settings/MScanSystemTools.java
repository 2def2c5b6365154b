/*
 * Static helpers answer questions about the running machine, such as CPU count, heap size in
 * megabytes, screen layout, OS family and Java and user properties. They also handle path and
 * file-name strings, find the application's own location, read environment variables from a shell
 * command, and open URLs in a browser. OS checks compare prefixes of the lowercased "os.name"
 * property, and the environment, browser and download helpers use them to pick a platform-specific
 * external command. downloadFile writes a temporary FTP command script with createFTPCommandsFile,
 * runs the system ftp client on it, drains its output through StreamGobbler threads, and always
 * deletes the script afterwards.
 */
package settings;

import io.StreamGobbler;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

/*** 
 * System and server tools methods
 *
 * Static helpers for machine, display, OS, file, environment
 * and external process related tasks.
 */

public final class MScanSystemTools
{
	
// ===========================================================================
//  CLASS always needed variables 
// ===========================================================================
	
	// Environment properties 
	public static final String WINDOWS_STR 	= "windows";
	/**
	 * Prefixes matched with startsWith against the lowercased OS name; "windows 95" and "windows
	 * 98" both start with this one, while "windows 10" does not.
	 */
	public static final String WINDOWS_95_STR 	= "windows 9";
	public static final String MACOS_STR  	= "mac";   
	public static final String SUNOS_STR  	= "sunos";  	
	public static final String LINUX_STR  	= "linux"; 
	public static final String UNIX_STR  	= "unix"; 
	
	/**
	 * Modes for getMultiDisplayLocation: pick the display whose left edge has the smallest or the
	 * largest x.
	 */
	public static final int MULTI_DISPLAY_MIN_X = 0;
	public static final int MULTI_DISPLAY_MAX_X = 1;
	
	/**
	 * Indexes into the array returned by getMemoryInfo.
	 */
	public static final int MEMORY_TOTAL	= 0; 
	public static final int MEMORY_MAX 	= 1; 
	public static final int MEMORY_FREE 	= 2;
	
// ===========================================================================
// Machine specific
// ===========================================================================
	public static int getCpuCount(){return Runtime.getRuntime().availableProcessors();}
	/**
	 * Each value is in whole megabytes, because integer division by 1048576 (1024*1024) truncates,
	 * so 3,000,000 bytes gives 2.
	 */
	public static long[] getMemoryInfo(){
		long[] memory = new long[3];
		memory[MEMORY_TOTAL] = Runtime.getRuntime().totalMemory()/1048576;
		memory[MEMORY_MAX] = Runtime.getRuntime().maxMemory()/1048576;
		memory[MEMORY_FREE] = Runtime.getRuntime().freeMemory()/1048576;
		return memory;
	}
	public static void printMemoryInfo(){
		long[] memory = getMemoryInfo();
		System.out.println("Total "+memory[MEMORY_TOTAL]+", max "+memory[MEMORY_MAX]+", free "+memory[MEMORY_FREE]);
	}
	
	public static boolean isMultiDisplay(){
		if(getDisplayCount() > 1)return true;
		else return false;
	}
	public static int getDisplayCount(){
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length;
	}
	// -Point: location of the leftmost display on multiple monitor 
	// context
	public static Point getMultiDisplayLocation(){
		return getMultiDisplayLocation(MULTI_DISPLAY_MIN_X);
	}
	/**
	 * Starts with the first screen device and replaces it only when a later one lies strictly
	 * further left (MIN_X) or right (MAX_X), so on a tie the earlier device wins. Any other mode
	 * keeps the first device. With screens at x=0 and x=-1920, MIN_X returns (-1920, y of that
	 * screen).
	 */
	public static Point getMultiDisplayLocation(int mode){
		GraphicsEnvironment gfxEnv 	= 	null;
		GraphicsDevice[] gfxDevice	=	null;
		Rectangle selectedBounds	=	null;
		Rectangle bounds 		= 	null;
		gfxEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		gfxDevice = gfxEnv.getScreenDevices();
		for(int i = 0; i < gfxDevice.length; i++){
			bounds = gfxDevice[i].getDefaultConfiguration().getBounds();
			if(selectedBounds == null
			||(mode == MULTI_DISPLAY_MIN_X && bounds.x < selectedBounds.x)
			||(mode == MULTI_DISPLAY_MAX_X && bounds.x > selectedBounds.x))
			{
				selectedBounds = bounds;
			}
		}
		return new Point((int)selectedBounds.getX(), (int)selectedBounds.getY());
	}

// ===========================================================================
// OS specific
// ===========================================================================
	// OS properties
	public static String getOsName(boolean lowerCase){
		String os = null;
		if((os = System.getProperty("os.name")) != null && lowerCase)
			os = os.toLowerCase();
		return os;
	}
	public static String getOsName(){
		return getOsName(false);
	}
	public static boolean isUnix(){
		String os = null;
		if((os = getOsName(true)) != null && os.startsWith(UNIX_STR))
			return true;
		return false;
	}
	public static boolean isLinux(){
		String os = null;
		if((os = getOsName(true)) != null && os.startsWith(LINUX_STR))
			return true;
		return false;
	}
	public static boolean isSunOS(){
		String os = null;
		if((os = getOsName(true)) != null && os.startsWith(SUNOS_STR))
			return true;
		return false;
	}
	public static boolean isMacOS(){
		String os = null;
		if((os = getOsName(true)) != null && os.startsWith(MACOS_STR))
			return true;
		return false;
	}
	public static boolean isWindows(){
		String os = null;
		if((os = getOsName(true)) != null && os.startsWith(WINDOWS_STR))
			return true;
		return false;
	}
	public static boolean isWindows95(){
		String os = null;
		if((os = getOsName(true)) != null && os.startsWith(WINDOWS_95_STR))
			return true;
		return false;
	}
	public static boolean isWindowsNt(){
		// Any Windows name not starting with "windows 9" counts as NT, so "windows 10" and
		// "windows xp" return true.
		if(MScanSystemTools.isWindows() && !MScanSystemTools.isWindows95())
			return true;
		else
			return false;
	}
	public static String getArch(){return System.getProperty("os.arch");}
	public static String getJavaVersion(){return System.getProperty("java.version");}
	public static String getJavaHome(){return System.getProperty("java.home");}
	public static String getJavaClassPath(){return System.getProperty("java.class.path");}
	
	// User properties
	public static String getUserHome(){return System.getProperty("user.home");}
	public static String getUserDir(){return System.getProperty("user.dir");}	
	public static String getUserName(){return System.getProperty("user.name");}
	
// ===========================================================================
// Files Management
// ===========================================================================
	// Return filename (with or without extension-with dot-) from a filepath
	public static String getFileName(String filepath, boolean withExt){
		String filename = null;
		File file = null;
		int index = -1;
		if(filepath != null && filepath.length() > 0){
			file = new File(filepath);
			filename = file.getName();
			if(!withExt && (index = filename.lastIndexOf(".")) != -1)
				filename = filename.substring(0, index);
		}
		return filename;
	}
	
	/**
	 * Returns null unless the path exists. A directory yields its parent, or its own path when it
	 * has none (a relative "sub" gives "sub"). A file yields the parent of its absolute form.
	 */
	public static String getFileParent(String filepath){
		String path = null;
		File file = null;
		if(filepath != null && filepath.length() > 0){
			file = new File(filepath);
			if(file.exists()){
				if(file.isDirectory()){
					path = file.getParent() != null ? file.getParentFile().getPath() : file.getPath();
				}
				else{
					path = file.getAbsoluteFile().getParentFile().getPath();
				}
			}
		}
		return path;
	}
	
	// -File path: build a path from a directory and a filename,
	// either as a file system path or as a jar resource path
	public static String getFilePath(String dir, String filename){
		return getFilePath(dir, filename, false);
	}
	/**
	 * For jar paths a '/' is added only when dir lacks a trailing separator, and all backslashes
	 * become '/', so "res\img" and "a.png" give "res/img/a.png". An empty or null dir gives the
	 * filename alone.
	 */
	public static String getFilePath(String dir, String filename, boolean jarPath){
		String filepath = null;
		File file = null;
		if(jarPath){
			if(dir != null && dir.length() > 0){
				filepath = dir;
				if(filepath.charAt(filepath.length() - 1) != '/' && filepath.charAt(filepath.length() - 1) != '\\')
					filepath += "/";
				filepath += filename;
			}
			else{
				filepath = filename;
			}
			filepath = filepath.replace('\\','/');
		}
		else{
			// File(dir, filename) also takes a null dir and then uses the filename alone.
			file = new File(dir, filename);
			filepath = file.getPath();
		}
		return filepath;
	}
	public static String getAbsolutePath(String filepath){
		String path = null;
		File relativePath = null;
		relativePath = new File(filepath);
		path = relativePath.getAbsolutePath();
		return path;
	}
	
	// Get and replace file extensions
	public static String getExtension(String filepath){
		String ext = null;
		int index = -1;
		// The dot is included and the last dot in the file name counts, so "x.tar.gz" gives
		// ".gz". Null when the name has no dot.
		if((index = filepath.lastIndexOf(".")) > filepath.lastIndexOf(File.separator))
			ext = filepath.substring(index);
		return ext;
		
	}
	/**
	 * Only the text after the last dot is swapped, so "data.txt" with "csv" gives "data.csv". When
	 * there is no dot in the name part, one is added, so "data" gives "data.csv".
	 */
	public static String replaceExtension(String filepath, String ext){
		String newFilepath = null;
		int index = -1;
		// extension without dot
		if((index = filepath.lastIndexOf(".")) > filepath.lastIndexOf(File.separator))
			newFilepath = filepath.substring(0, index+1)+ext;
		else
			newFilepath = filepath+"."+ext;
		return newFilepath;
	}
	
	// Return a file URL for the given path
  	public static URL getFileUrl(String path){
    		URL fileUrl = null;
    		// The path is appended as is, without encoding. A malformed result leaves the method
    		// returning null.
    		try{fileUrl = new URL("file:///"+path);}catch(MalformedURLException mue){}
    		return fileUrl;
  	}
	
	// if exists and is a directory and can read
	public static boolean checkDirectory(String dirpath){
		boolean isValidDir = false;
		File dir = null;
		if(dirpath != null && dirpath.length() > 0){
			dir = new File(dirpath);
			if(dir.exists() && dir.isDirectory() && dir.canRead())
				isValidDir = true;
		}
		return isValidDir;
	}
	public static boolean checkDirectory(File dirpath){
		return checkDirectory(dirpath.getPath());
	}
	
	// Create a directory
	public static boolean createDir(File dirpath){
		// mkdirs also creates missing parents. It returns false when the directory already exists.
		return dirpath.mkdirs();
	}
	public static boolean createDir(String dirpath){
		File dir = null;
		dir = new File(dirpath);
		return createDir(dir);
	}

// ===========================================================================
// Apps-related
// ===========================================================================
	// Dir or filepath, depending if app inside jar or exe
	public static String getAppPath(Class app){
		URL urlLocation 	= null;
		File fileLocation	= null;
		urlLocation 	= app.getProtectionDomain().getCodeSource().getLocation();
		// For a jar this is the jar file itself. For classes run from a folder it is that folder.
		fileLocation		= new File(URI.create(urlLocation.toString()));
		return fileLocation.getPath();
	}
	// Always Dir
	public static String getAppDir(Class app){
		URL urlLocation 	= null;
		File fileLocation	= null;
		String appDir		= null;
		
		urlLocation 	= app.getProtectionDomain().getCodeSource().getLocation();
		fileLocation		= new File(URI.create(urlLocation.toString()));
		// The checks look for ".jar", ".exe" or ".app" anywhere in the path, so
		// "/opt/tool/app.jar" gives "/opt/tool". A folder whose path contains one of these strings
		// also yields its parent.
		appDir		= fileLocation.getPath().indexOf(".jar") != -1 || fileLocation.getPath().indexOf(".exe") != -1 || fileLocation.getPath().indexOf(".app") != -1 ? 
					fileLocation.getParentFile().getPath() : fileLocation.getPath();
		return appDir;
	}
	public static String getAppDir(){
		return getAppDir(MScanSystemTools.class);
	}

// ===========================================================================
// Env vars 
// ===========================================================================
	// Return whole environment variables set
	public static Properties getEnvVars(){
		Properties 		envVars		= null;
		Process 		process 	= null;
		BufferedReader 	buffer 		= null;
		String 		line 		= null;
		String 		key 		= null;
		String		value 		= null;
		int		index 		= -1;
	
		// The Windows 95 check must come before the NT one, because isWindowsNt is true for every
		// Windows name that does not start with "windows 9".
		try {
	 		// windows
			if(isWindows95())
		 		process = Runtime.getRuntime().exec("command.com /c set");
			else if(isWindowsNt())
		 		process = Runtime.getRuntime().exec("cmd.exe /c set");
			// unix
			else if(isLinux() || isMacOS() || isSunOS() || isUnix()){
		 		process = Runtime.getRuntime().exec("env");
			}
			// No command is known for other systems.
			if(process == null)
				return envVars;
		 	buffer = new BufferedReader(new InputStreamReader(process.getInputStream()));
			envVars = new Properties();
	 		while ((line = buffer.readLine()) != null) {
			
	 			// The line is split at the first '=' only, so "OPT=a=b" gives key "OPT" and value
	 			// "a=b". Lines without '=' are skipped.
	 			index = line.indexOf('=');
				if(index < 0)continue;
				
	 			key 	= line.substring(0, index);
	 			value 	= line.substring(index + 1);
	 			envVars.setProperty(key, value);
	 		}
	 		buffer.close();
	 	} catch (IOException ioe) {
			ioe.printStackTrace();
	 	}
		return envVars;
	}
	
	// Execute the above functions and returns the property associated to the passed key 
	public static String getEnvVar(String key){
		String value = null;
		Properties envVars = null;
		
		if((envVars = getEnvVars()) != null)
			value = envVars.getProperty(key);
		return value;
	}

// ===========================================================================
//  Resource locator - JAVA SE Specific!!!
// ===========================================================================
private static String[] buildCommand(String command, String arg){
	// The command is split on whitespace, and arg is added as one final element so spaces inside
	// it are kept, e.g. "firefox -new-tab" plus a URL gives three elements.
	StringTokenizer tokens = new StringTokenizer(command);
	String[] cmd = new String[tokens.countTokens() + 1];
	int i = 0;
	while(tokens.hasMoreTokens())
		cmd[i++] = tokens.nextToken();
	cmd[i] = arg;
	return cmd;
}
public static void openURL(String url, String browser) throws Exception{
	try{
		// Any exception here, including one from a null browser string, falls back to the platform
		// default in openURL(url).
		Runtime.getRuntime().exec(buildCommand(browser, url));
	}
	catch(Exception e){
		openURL(url);
	}
}
public static void openURL(String url) throws Exception {
	Method openURL 		= 	null;
	Class fileMgr 		= 	null;
	String[] browsers 	= 	{"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" }; 
	String browser 		= 	null; 
	
	// On macOS the FileManager class is loaded by reflection, so the code needs no compile-time
	// dependency on it.
	if(MScanSystemTools.isMacOS()){
		fileMgr = Class.forName("com.apple.eio.FileManager");
		openURL = fileMgr.getDeclaredMethod("openURL",	new Class[] {String.class});
		openURL.invoke(null, new Object[]{url});
	} 
	else if(!MScanSystemTools.isWindows()){
	        // Browsers are tried in list order. Each "which" probe is waited for, and the first
	        // one that exits with 0 is used.
	        for(int i = 0; i < browsers.length; i++){
		    if(Runtime.getRuntime().exec( new String[] {"which", browsers[i]}).waitFor() == 0){
		        browser = browsers[i];
		        break;			
		    }	
		}
		if(browser != null)
			Runtime.getRuntime().exec(new String[] {browser, url});
		else
		    	throw new Exception("Error while running external browser");
    	}
	else{
		// On Windows the URL is handed to the url.dll protocol handler through rundll32.
		Runtime.getRuntime().exec(new String[] {"rundll32", "url.dll,FileProtocolHandler", url});
	}
}

// ===========================================================================
//  I/O Management
// ===========================================================================
	// Download remote file from FTP host using the system ftp client
	public static boolean downloadFile(String host, String path, String filename, String user, String password, String commandsFilename, boolean verbose) throws IOException {
		FTPConfig ftpConfig 			= null;
		File ftpCommandsFile 			= null;
		Process process 			= null;
		StreamGobbler stderrGobbler 	= null;
		StreamGobbler stdoutGobbler 	= null;
		boolean result 				= false;
		
		// objectify data
		ftpConfig = new FTPConfig(host, path, filename, user,	password, commandsFilename);
		
		// create command file
		if((ftpCommandsFile = createFTPCommandsFile(ftpConfig.mFtpCommands, ftpConfig)) != null){
		
			try{
					// config and exec
					process = Runtime.getRuntime().exec(new String[] {"ftp", "-v", "-s:"+ftpConfig.mFtpCommands});
					
					// I/O handlers
					stderrGobbler =  new StreamGobbler(process.getErrorStream(), "ERROR", verbose);
					stdoutGobbler =  new StreamGobbler(process.getInputStream(), "FTP", verbose);
					stderrGobbler.start();
					stdoutGobbler.start();
					
					// wait process finishes
					if(process.waitFor() == 0)
						result = true;
			}
			catch(SecurityException se){ throw new IOException("Error while downloading file");}			
			catch( InterruptedException ie ){ throw new IOException("Error while downloading file");}
			finally{
				// delete commands, which hold the password
				ftpCommandsFile.delete();
			}
		}
		return result;
	}
	// Create the ftp commands file
	public static File createFTPCommandsFile(String ftpCommandsFilename, FTPConfig ftpConfig) throws IOException{
		File ftpCommandsFile = null;
		BufferedWriter buffer = null;
		
		// create commands file
		try{
			// FileWriter truncates an existing file of this name.
			ftpCommandsFile  = new File(ftpCommandsFilename);
			buffer = new BufferedWriter(new FileWriter(ftpCommandsFile));
		}
		catch(IOException ioe){
			ftpCommandsFile = null;
			throw new IOException("Error while creating file "+ftpCommandsFilename);
		}
		
		// write commands to file
		try{
			// The script order matters: the user name and password lines follow "open" as the
			// answers to the login prompts, and "binary" is set before "get" so the file bytes are
			// transferred unchanged.
			buffer.write("verbose");
			buffer.newLine();
			buffer.write("open "+ftpConfig.mHost);
			buffer.newLine();
			buffer.write(ftpConfig.mUser);
			buffer.newLine();
			buffer.write(ftpConfig.mPassword);
			buffer.newLine();
			buffer.write("cd "+ftpConfig.mPath);
			buffer.newLine();
			buffer.write("binary");
			buffer.newLine();
			buffer.write("get "+ftpConfig.mFilename);
			buffer.newLine();
			buffer.write("close");
			buffer.newLine();
			buffer.write("quit");
			buffer.newLine();
		}
		catch(IOException ioe){
			ftpCommandsFile = null;
			throw new IOException("Error while writing file "+ftpCommandsFilename);
		}
		finally{
			// Runs on success and on write failure, so the file handle is released before the
			// caller uses or deletes the file.
			buffer.close();
		}
		return ftpCommandsFile;
	}
	// Decompress a gzip file
	public static File unGzip(String compFilename, String decompFilename, boolean delete) throws IOException {
		File compFile = null;
		File decompFile = null;
		GZIPInputStream in = null;
		BufferedOutputStream out = null;
		byte[] buffer = null;
		int len = 0;
		// open compressed file
		try{
			compFile = new File(compFilename);
			in = new GZIPInputStream(new BufferedInputStream(new FileInputStream(compFile)));
		}
		catch(IOException ioe){
			throw new IOException("Error while opening file"+compFile);
		}
		// create decompressed file
		try{
			decompFile = new File(decompFilename);
			out = new BufferedOutputStream(new FileOutputStream(decompFile));
		}
		catch(IOException ioe){
			// The gzip stream is closed here because the finally block below is not reached when
			// the output file cannot be created.
			in.close();
			decompFile = null;
			throw new IOException("Error while creating file"+decompFilename);
		}
		// unzipping file
		try{
			buffer = new byte[1024];
			// Reads up to 1024 bytes at a time and writes only the len bytes actually read, until
			// read returns -1 at the end of the data.
			while( (len=in.read(buffer, 0, buffer.length)) != -1 )
				out.write(buffer, 0, len);
		}
		catch(IOException ioe){
			decompFile = null;
			throw new IOException("Error while decompressing file"+compFile);
		}
		finally{
			in.close();
			out.close();
		}
		// delete zip file
		if(decompFile != null && delete)
			compFile.delete();
		return decompFile;
	}
}
