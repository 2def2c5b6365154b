package jalbefen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JalbefenConnector {

	/**
	 * Returns the service address set in the system property jalbefen.url, or the given default.
	 */
	private static String serviceUrl(String defaultUrl) {
		return System.getProperty("jalbefen.url", defaultUrl);
	}

	public static HashMap<String,String> getSpecies() throws IOException{
        // Each line of the dataset listing is split on tabs; the second field becomes the key and
        // the third the value. For "x\thsapiens_gene_ensembl\tHuman genes\ty" the entry is
        // hsapiens_gene_ensembl -> Human genes.
        String speciesUrl = serviceUrl("http://www.jalbefen.org/jalbefen/martservice") + "?type=datasets&mart=ensembl";
        HashMap<String,String> map=new HashMap<String,String>();
        BufferedReader r=new BufferedReader(new InputStreamReader(new URL(speciesUrl).openStream()));

        String response = null;
        // Lines without a tab after the third field are skipped. A repeated key keeps the value
        // from its last line.
        while((response = r.readLine())!=null){
        	int index1=response.indexOf('\t')+1;
        	int index2=response.indexOf('\t', index1+1);

        	if(index1==-1 || index2==-1){
        		continue;
        	}

        	String key=response.substring(index1, index2);

        	index1=response.indexOf('\t', index2)+1;
        	index2=response.indexOf('\t', index1+1);
        	if(index1==-1 || index2==-1){
        		continue;
        	}
        	String value=response.substring(index1,index2);

        	map.put(key, value);
        }
        r.close();

        return map;
    }

	/**
	 * Maps each attribute id (first tab-separated field) to its display name (second field). Lines
	 * with fewer than three fields are skipped, and a repeated id keeps its last name.
	 */
	public static HashMap<String,String> getAttributes(String speciesId) throws IOException{
        String speciesUrl = serviceUrl("http://www.ensembl.org:80/jalbefen/martservice") + "?type=attributes&dataset="+speciesId;
        HashMap<String,String> map=new HashMap<String,String>();

        BufferedReader r=new BufferedReader(new InputStreamReader(new URL(speciesUrl).openStream()));

        String response = null;
        while((response = r.readLine())!=null){
        	int index1=0;
        	int index2=response.indexOf('\t', index1+1);

        	if(index1==-1 || index2==-1){
        		continue;
        	}

        	String key=response.substring(index1, index2);

        	index1=response.indexOf('\t', index2)+1;
        	index2=response.indexOf('\t', index1+1);
        	if(index1==-1 || index2==-1){
        		continue;
        	}
        	String value=response.substring(index1,index2);

        	map.put(key, value);
        }
        r.close();

        return map;
    }

	/**
	 * Builds a query in JalbeFen XML form inside the URL, with spaces written as %20. It returns
	 * one array per response line, with columns in the same order as the attributes argument.
	 */
	public static ArrayList<String[]> getData(String[] attributes, String speciesId,
			HashMap<String,ArrayList<String>> filter) throws IOException{
		String url=serviceUrl("http://www.ensembl.org:80/biomart/martservice") + "?query=<?xml%20version=\"1.0\"%20encoding=\"UTF-8\"?><!DOCTYPE%20Query><Query%20%20virtualSchemaName%20=%20\"default\"%20formatter%20=%20\"TSV\"%20header%20=%20\"0\"%20uniqueRows%20=%20\"0\"%20count%20=%20\"\"%20datasetConfigVersion%20=%20\"0.6\"%20>"+
		        		"<Dataset%20name%20=%20\""+speciesId+"\"%20interface%20=%20\"default\"%20>";

		// Each filter becomes one Filter element whose values are joined by commas. Null or empty
		// lists are left out. HashMap order decides the filter order, so it is not fixed.
		if(filter != null){
			Iterator<String> it=filter.keySet().iterator();
			while(it.hasNext()){
				String key=it.next();
				ArrayList<String> list=filter.get(key);
				if(list != null && list.size() > 0){
					url += "<Filter%20name%20=%20\""+key+"\"%20value%20=%20\""+list.get(0);
					for(int i = 1; i < list.size(); i++){
						url += ","+list.get(i);
					}
					url += "\"%20/>";
				}
			}
		}

		for(int i = 0; i < attributes.length; i++){
			url += "<Attribute%20name%20=%20\""+attributes[i]+"\"%20/>";
		}

		url += "</Dataset></Query>";

        ArrayList<String[]> list=new ArrayList<String[]>();

        BufferedReader r=new BufferedReader(new InputStreamReader(new URL(url).openStream()));

        String response = null;
        // Splits each line into attributes.length fields, and the last field takes the rest of the
        // line. With attributes {a,b}, the line "X\tY" gives ["X","Y"]. An empty field stays empty,
        // and fields missing at the end of a short line stay null.
        while((response = r.readLine())!=null){
        	String[] entry=new String[attributes.length];
        	int index1=0;
        	int index2=response.indexOf('\t', index1);

        	int i;
        	for(i=0;i<attributes.length-1 && index2!=-1;i++){
        		entry[i]=response.substring(index1, index2);

	        	index1=index2+1;
	        	index2=response.indexOf('\t', index1);
        	}

        	entry[i]=response.substring(index1);
        	list.add(entry);
        }
        r.close();

        return list;
	}
}
