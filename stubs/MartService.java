/*
 * Stand-in for the remote mart service that jalbefen.JalbefenConnector asks for attributes and
 * gene data. It serves a small gene table on 127.0.0.1 only, for tests and trials on a machine
 * with no network. Start it with
 *
 *     java stubs/MartService.java 8642 stubs/mart-genes.tsv
 *
 * and point the program at it with -Djalbefen.url=http://127.0.0.1:8642/martservice.
 *
 * The table file: a line "#dataset<TAB>id", a line of attribute ids, a line of their display
 * names, then one record per line. The column go_ids holds comma-separated GO ids; it serves the
 * go_parent_term filter and is never listed or output.
 *
 * Requests (GET, any path): "type=attributes&dataset=ID" lists "id<TAB>display name<TAB>page";
 * "query=<XML>" answers the records that pass every Filter with the requested Attributes, in
 * order, tab-separated, no header; an empty field is answered empty. An unknown dataset,
 * attribute or filter gets HTTP 400. The request line is read from the socket as it is,
 * because the client sends <, > and " unencoded.
 */

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MartService {

	/** The column of GO ids, used only by the go_parent_term filter. */
	static final String GO_COLUMN = "go_ids";

	/** Filter name -> the column whose values it matches. */
	static final Map<String, String> FILTERS = new HashMap<String, String>();
	static {
		FILTERS.put("biotype", "gene_biotype");
		FILTERS.put("go_parent_term", GO_COLUMN);
	}

	static String dataset;
	static List<String> ids;
	static List<String> names;
	static List<String[]> records = new ArrayList<String[]>();

	public static void main(String[] args) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8);
		dataset = lines.get(0).split("\t")[1];
		ids = Arrays.asList(lines.get(1).split("\t"));
		names = Arrays.asList(lines.get(2).split("\t"));
		for (String line : lines.subList(3, lines.size()))
			if (!line.trim().isEmpty())
				records.add(line.split("\t", -1));

		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("mart stand-in serving " + dataset + " on 127.0.0.1:" + args[0]);
		while (true) {
			try (Socket socket = server.accept()) {
				handle(socket);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static void handle(Socket socket) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String requestLine = in.readLine();
		String line;
		while ((line = in.readLine()) != null && !line.isEmpty())
			; // headers are not needed
		int status = 200;
		String body;
		try {
			String target = requestLine.split(" ")[1];
			String query = target.substring(target.indexOf('?') + 1);
			if (query.startsWith("type=attributes&dataset="))
				body = attributes(query.substring("type=attributes&dataset=".length()));
			else if (query.startsWith("query="))
				body = query(query.substring("query=".length()).replace("%20", " "));
			else
				throw new IllegalArgumentException("unknown request");
		} catch (Exception e) {
			status = 400;
			body = "Query ERROR: " + e.getMessage() + "\n";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Bad Request") + "\r\nContent-Type: text/plain\r\nContent-Length: "
				+ bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	static void checkDataset(String id) {
		if (!dataset.equals(id))
			throw new IllegalArgumentException("unknown dataset " + id);
	}

	static String attributes(String datasetId) {
		checkDataset(datasetId);
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < ids.size(); i++)
			if (!ids.get(i).equals(GO_COLUMN))
				body.append(ids.get(i)).append('\t').append(names.get(i)).append("\tfeature_page\n");
		return body.toString();
	}

	static String query(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		Element ds = (Element) doc.getElementsByTagName("Dataset").item(0);
		checkDataset(ds.getAttribute("name"));

		Map<Integer, List<String>> filters = new HashMap<Integer, List<String>>();
		NodeList filterNodes = ds.getElementsByTagName("Filter");
		for (int i = 0; i < filterNodes.getLength(); i++) {
			Element f = (Element) filterNodes.item(i);
			String column = FILTERS.get(f.getAttribute("name"));
			if (column == null)
				throw new IllegalArgumentException("unknown filter " + f.getAttribute("name"));
			filters.put(ids.indexOf(column), Arrays.asList(f.getAttribute("value").split(",")));
		}

		List<Integer> columns = new ArrayList<Integer>();
		NodeList attributeNodes = ds.getElementsByTagName("Attribute");
		for (int i = 0; i < attributeNodes.getLength(); i++) {
			String name = ((Element) attributeNodes.item(i)).getAttribute("name");
			int column = ids.indexOf(name);
			if (column < 0 || name.equals(GO_COLUMN))
				throw new IllegalArgumentException("unknown attribute " + name);
			columns.add(column);
		}

		StringBuilder body = new StringBuilder();
		records:
		for (String[] record : records) {
			for (Map.Entry<Integer, List<String>> f : filters.entrySet()) {
				boolean any = false;
				for (String value : record[f.getKey()].split(","))
					any |= f.getValue().contains(value);
				if (!any)
					continue records;
			}
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < columns.size(); i++)
				row.append(i > 0 ? "\t" : "").append(record[columns.get(i)]);
			body.append(row).append('\n');
		}
		return body.toString();
	}
}
