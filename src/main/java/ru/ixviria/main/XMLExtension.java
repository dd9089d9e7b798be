/*
 * Fills plain objects from XML or JSON by reflection, matching element, attribute or key names
 * against public fields marked with Data or DataList. VovaXMLParser drives a SAX handler and
 * VovaJSONparser a Gson JsonReader. Both keep a stack of O frames whose top holds the object being
 * filled, the name last seen and a count of open elements or objects. O.find resolves a class and
 * name to a ParseField, caching hits and misses in one static map shared by every parse. Nested
 * objects and list entries are instantiated and pushed as frames, and leaf values are stored as
 * strings.
 */
package ru.ixviria.main;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import dordanex.ThreadTransanction;
import dordanex.Vova.Utils;

public class XMLExtension {

	/**
	 * Marks a field filled from the tag, attribute or key in name; the default "_" means the
	 * field's own name.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public static @interface Data {
		public String type() default "varchar(100)";

		public String name() default "_";
	}

	/**
	 * Marks a List field that gets one entry per matching element, object or JSON string; name
	 * works as in Data.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public static @interface DataList {
		public String name() default "_";
	}

	/**
	 * fieldname names a list field whose tag O.find takes from this field's value.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public static @interface DataName {
		public String fieldname();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public static @interface DataNoBase {
	}

	/**
	 * SAX handler for the object given to its constructor; bool_node and field mark a pending
	 * String field whose text gathers in text.
	 */
	public static class VovaXMLParser extends DefaultHandler {
		Field field;
		Stack<O> stack = new Stack<O>();
		StringBuilder text = new StringBuilder();
		boolean bool_node = false;
		String cur_tag = O.START_TAG;

		/**
		 * Opens the URL with timeouts and user agent from Utils; any exception is logged and gives
		 * false.
		 */
		public static boolean Parse(Object obj, String url) {
			boolean result = true;
			try {
				URL connectionUrl = new URL(url);
				URLConnection cn = connectionUrl.openConnection();
				cn.setConnectTimeout(Utils.getConnectTimeout());
				cn.setReadTimeout(Utils.getReadTimeout());
				cn.setRequestProperty("User-Agent", Utils.getUserAgent());
				cn.connect();
				BufferedInputStream BIS = new BufferedInputStream(cn.getInputStream(), 8192);
				result = VovaXMLParser.Parse(obj, BIS);
			} catch (Exception e) {
				ThreadTransanction.BAssert.log("" + e.getMessage());
				result = false;
			}
			return result;
		}

		public static boolean ParseFile(Object obj, String filepath) {
			boolean result = true;
			try {
				String text = Utils.getStringFromFile(filepath);
				InputStream is = new ByteArrayInputStream(text.getBytes("UTF-8"));
				result = VovaXMLParser.Parse(obj, is);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		/**
		 * Errors inside the handler are logged and swallowed, so true only means the document
		 * parsed, not that every field was set.
		 */
		public static boolean Parse(Object obj, InputStream input) {
			boolean result = true;
			try {

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();

				parser.parse(input, new VovaXMLParser(obj));

			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		/**
		 * The root frame starts at openedTag 1 with START_TAG, so the outermost element is counted
		 * on it like any child.
		 */
		public VovaXMLParser(Object object) {
			stack.push(new O(object, cur_tag));
		}

		// External entities are never loaded
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
			return new InputSource(new StringReader(""));
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// SAX may split one element's text across several calls, so chunks are appended while
			// a String field is pending.
			if (bool_node) {
				text.append(ch, start, length);
			}
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			// The closing tag is counted off the top frame, whose count was raised when the tag
			// opened.
			stack.peek().openedTag--;
			if (bool_node) {
				// A pending String field takes the gathered text; no frame was pushed for it, so
				// none is popped.
				try {
					field.set(stack.peek().object, text.toString());
					bool_node = false;
				} catch (Exception e) {
					ThreadTransanction.BAssert.log("Node error: " + e.getMessage());
				}
			} else {
				// A child frame starts at 1 and rises for each inner tag, so 0 means its own
				// element closed; popping it also counts that element off the parent.
				if (stack.peek().openedTag == 0) {
					stack.pop();
					stack.peek().openedTag--;
				}
			}

		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Counting the tag and storing its name on the top frame lets O.find look it up on
			// that frame's class.
			stack.peek().openedTag++;
			stack.peek().cur_tag = localName;
			ParseField pf;
			pf = O.find(stack.peek());
			if (pf != null) {// Значит есть атрибуты над данным объектом
				Field field = pf.f;
				field.setAccessible(true);

				// Only Data and DataList fields open a nested object. Each but a String field gets a
				// fresh instance via newInstance, so the instantiated type needs a public
				// no-argument constructor.
				if (pf.getAnnotation(Data.class) != null || pf.getAnnotation(DataList.class) != null) {
					this.cur_tag = localName;
					try {// Пытаемся либо создать последний узел либо переключиться на дочернюю даннуню
						Object curData = null;

						// The entry type is the first generic argument, e.g. List<Item> yields
						// Item. A missing list comes from the field's declared type, so that type
						// must be a concrete class such as ArrayList. If creation fails nothing is
						// pushed and inner tags are matched against the parent.
						if (pf.getAnnotation(DataList.class) != null) {
							try {
								ParameterizedType superclass = (ParameterizedType) field.getGenericType();
								Class aclass = (Class) superclass.getActualTypeArguments()[0];
								if (field.get(stack.peek().object) == null) {
									field.set(stack.peek().object, field.getType().newInstance());
								}
								curData = aclass.newInstance();
								if (curData == null)
									ThreadTransanction.BAssert.log("Nill create: " + aclass.getName());
								else
									((List) (field.get(stack.peek().object))).add(curData);
							} catch (Exception e) {
								ThreadTransanction.BAssert.log("object error: " + e.getMessage());
							}
						} else if (field.getType() == String.class) {
							// A String field takes the element's text, set when the element closes.
							this.field = field;
							bool_node = true;
						} else {
							try {
								curData = field.getType().newInstance();
								if (curData == null)
									ThreadTransanction.BAssert.log("Nill create: " + field.getType().getName());
								field.set(stack.peek().object, curData);
							} catch (InstantiationException e) {
								ThreadTransanction.BAssert.log("data error: " + e.getMessage());
							}
						}

						// Each attribute's local name is looked up on the new child's class, and a
						// matching field gets the attribute value as a string.
						if (curData != null) {
							stack.push(new O(curData, localName));
							int n = attributes.getLength();
							for (int i = 0; i < n; i++) {
								stack.peek().cur_tag = attributes.getLocalName(i);
								ParseField f = O.find(stack.peek());
								if (f != null) {// Если есть связь между атрибутом и обьектом
									try {
										f.f.set(stack.peek().object, attributes.getValue(i));
									} catch (Exception e) {
										ThreadTransanction.BAssert.log("attribute error: " + e.getMessage());
									}
								}
							}
						}

					} catch (Exception e) {
						ThreadTransanction.BAssert.log("Data error: " + e.getMessage());
					}
				}
			}

			if (bool_node == true) {
				text = new StringBuilder();
			}

		}

	}

	/**
	 * NAME tokens set the top frame's cur_tag, values go to Value, and BEGIN_OBJECT under a
	 * matching Data or DataList key pushes a frame.
	 */
	public static class VovaJSONparser {
		Field field;
		Stack<O> stack = new Stack<O>();
		boolean bool_node = false;

		public static boolean Parse(Object aobj, String aurl, int connect_timeout, int readtimeout) {
			boolean result = false;
			try {
				URL url = new URL(aurl);
				URLConnection cn = url.openConnection();
				cn.setConnectTimeout(connect_timeout);
				cn.setReadTimeout(readtimeout);
				cn.setRequestProperty("User-Agent", Utils.getUserAgent());
				cn.connect();
				BufferedInputStream BIS = new BufferedInputStream(cn.getInputStream(), 8192);
				result = Parse(aobj, BIS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public static boolean ParseText(Object aobj, String text) {
			boolean result = false;
			try {
				InputStream is = new ByteArrayInputStream(text.getBytes("UTF-8"));
				result = Parse(aobj, is);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public static boolean ParseFile(Object aobj, String filepath) {
			boolean result = false;
			try {
				String text = Utils.getStringFromFile(filepath);
				InputStream is = new ByteArrayInputStream(text.getBytes("UTF-8"));
				result = Parse(aobj, is);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Uses the thread-safe client from VovaFast.HttpClientFactory; any exception gives false.
		 */
		public static boolean Parse(Object aobj, String url) {
			boolean result = false;
			try {
				HttpClient httpclient = VovaFast.HttpClientFactory.getThreadSafeClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);
				// Closing the content hands the connection back to the shared client's pool.
				try (InputStream inputStream = response.getEntity().getContent()) {
					result = Parse(aobj, inputStream);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public static boolean Parse(Object obj, InputStream input) {
			boolean result = false;

			try {

				new VovaJSONparser(obj, input);
				result = true;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * Parsing runs inside the constructor; errors are logged and rethrown wrapped so Parse
		 * returns false.
		 */
		private VovaJSONparser(Object object, InputStream inputStream) {
			try {
				JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
				stack.push(new O(object, O.START_TAG));
				prettyprint(reader);
				reader.close();
			} catch (Exception e) {
				ThreadTransanction.BAssert.log("" + e.getMessage());
				throw new RuntimeException(e);
			}
		}

		/**
		 * Arrays are only entered and left, so their items act as if under the last key: in
		 * "items":[{..},{..}] cur_tag stays items and each object becomes a new DataList entry.
		 */
		void prettyprint(JsonReader reader) throws IOException {
			JsonToken token;
			Object curData;
			ParseField pf;
			while (true) {
				token = reader.peek();
				switch (token) {

				case BEGIN_ARRAY:
					reader.beginArray();
					break;
				case END_ARRAY:
					reader.endArray();
					break;
				case BEGIN_OBJECT:
					reader.beginObject();
					// While the top frame still has START_TAG the object is the outermost one and
					// is neither counted nor matched.
					if (stack.peek().cur_tag.equals(O.START_TAG) == false) {
						// The object is counted on the current frame whether or not a field
						// matches, so its END_OBJECT is counted off the same frame.
						stack.peek().openedTag++;
						String cur_tag = stack.peek().cur_tag;
						pf = O.find(stack.peek());
						if (pf != null) {// Значит есть атрибуты над данным объектом
							Field field = pf.f;
							field.setAccessible(true);

							if (pf.getAnnotation(Data.class) != null || pf.getAnnotation(DataList.class) != null) {
								try {// Пытаемся либо создать последний узел либо переключиться на дочернюю даннуню
									curData = null;

									if (pf.getAnnotation(DataList.class) != null) {
										try {
											ParameterizedType superclass = (ParameterizedType) field.getGenericType();
											Class aclass = (Class) superclass.getActualTypeArguments()[0];
											if (field.get(stack.peek().object) == null) {
												field.set(stack.peek().object, field.getType().newInstance());
											}
											curData = aclass.newInstance();
											if (curData == null)
												ThreadTransanction.BAssert.log("Nill create: " + aclass.getName());
											else
												((List) (field.get(stack.peek().object))).add(curData);
										} catch (Exception e) {
											ThreadTransanction.BAssert.log("datalist error: " + e.getMessage());
										}

									} else {
										try {
											curData = field.getType().newInstance();
											if (curData == null)
												ThreadTransanction.BAssert.log("Nill create: " + field.getType().getName());
											field.set(stack.peek().object, curData);
										} catch (Exception e) {
											ThreadTransanction.BAssert.log("data error: " + e.getMessage());
										}
									}

									if (curData != null) {
										// The child takes the parent's key as tag and cur_tag;
										// were cur_tag START_TAG, its own END_OBJECT would be
										// skipped and the frame never popped.
										O child = new O(curData, stack.peek().cur_tag);
										child.cur_tag = child.tag;
										stack.push(child);
									}

								} catch (Exception e) {
									ThreadTransanction.BAssert.log("Data error: " + e.getMessage());
								}
							}
						}
					}
					break;
				case END_OBJECT:
					reader.endObject();
					try {
						// For {"a":{"b":"x"}}: the root rises to 2 at the inner object and a child
						// is pushed at 1; the inner end drops the child to 0 and pops it,
						// returning the root to 1; the outer end drops the root to 0.
						if (stack.peek().cur_tag.equals(O.START_TAG) == false) {
							stack.peek().openedTag--;
							if (stack.peek().openedTag == 0) {
								// Once the outermost object has had any key, its frame's cur_tag
								// is no longer START_TAG, so it also reaches 0 here. That frame
								// is reset rather than popped, so later top-level objects still
								// have a frame.
								if (stack.size() == 1) {
									stack.peek().openedTag = 1;
									stack.peek().cur_tag = O.START_TAG;
								} else {
									stack.pop();
									if (stack.size() != 0)
										stack.peek().openedTag--;
								}
							}
						}
					} catch (Exception e) {
						ThreadTransanction.BAssert.log("ENDO error: " + e.getMessage());
					}
					break;

				// The key is stored on the top frame and consumed by the following value or
				// object.
				case NAME:
					stack.peek().cur_tag = reader.nextName();
					break;

				case STRING:
					Value(reader.nextString());
					break;

				case NUMBER:
					Value(reader.nextString());
					break;

				case BOOLEAN:
					Value("" + reader.nextBoolean());
					break;

				case NULL:
					reader.nextNull();
					break;

				case END_DOCUMENT:
					return;
				}
			}
		}

		/**
		 * A Data field is set to the string and a DataList field gets it appended, so
		 * "tags":["a","b"] adds a then b because the array keeps cur_tag at tags.
		 */
		void Value(String val) {
			String cur_tag = stack.peek().cur_tag;
			ParseField pf = O.find(stack.peek());
			if (pf != null) {
				Field field = pf.f;
				field.setAccessible(true);
				Annotation a = pf.getAnnotation(Data.class);
				if (a != null) {
					try {
						field.set(stack.peek().object, val);
					} catch (Exception e) {
						ThreadTransanction.BAssert.log("data string error: " + e.getMessage());
					}
				} else if (pf.getAnnotation(DataList.class) != null) {
					try {
						Object object = field.get(stack.peek().object);
						if (object == null) {
							field.set(stack.peek().object, object = field.getType().newInstance());
						}
						((List) object).add(val);
					} catch (Exception e) {
						e.printStackTrace();
						ThreadTransanction.BAssert.log("string error: " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * A stack frame: the object being filled, its runtime class for lookups, the tag it opened
	 * under, the name last seen, and openedTag, the count of open elements or objects on it.
	 */
	public static class O {
		/**
		 * Sentinel meaning no tag or key has been seen on a frame yet.
		 */
		static final String START_TAG = "tag_tag_tag";

		/**
		 * Per class, each name mapped to its ParseField or to null for a miss; touched only inside
		 * synchronized find.
		 */
		static HashMap<Class, HashMap<String, ParseField>> class_fields = new HashMap<Class, HashMap<String, ParseField>>();

		public Class cl;
		public Object object;
		public int openedTag = 1;
		public String cur_tag = START_TAG;
		public String tag;

		/**
		 * On a cache miss scans the class's public fields, inherited ones included, and returns
		 * the first whose resolved name equals cur_tag; misses are cached as null.
		 */
		public static synchronized ParseField find(O aframe) {
			String cur_tag = aframe.cur_tag;
			HashMap<String, ParseField> funcfield = class_fields.get(aframe.cl);
			if (funcfield == null) {
				funcfield = new HashMap<String, XMLExtension.ParseField>();
				class_fields.put(aframe.cl, funcfield);
			}
			ParseField pf;

			if (funcfield.containsKey(cur_tag) == false) {
				Field[] fields = aframe.cl.getFields();
				for (int i = 0; i < fields.length; i++) {
					// A field with neither Data nor DataList keeps this name, so only a tag of
					// exactly that text matches it.
					String name = "-1";
					fields[i].setAccessible(true);
					Annotation[] annotations = fields[i].getAnnotations();
					pf = new ParseField(fields[i], annotations);
					Annotation a = pf.getAnnotation(Data.class);
					if (a != null)
						name = ((Data) a).name();
					else if ((a = pf.getAnnotation(DataList.class)) != null)
						name = ((DataList) a).name();

					if (name.equals("_")) {
						try {
							name = fields[i].getName();

							// A list field takes its tag name from the field marked with DataName
							if (name.equals("list")) {
								Field[] fields1 = aframe.cl.getFields();
								for (int k = 0; k < fields1.length; k++) {
									if (fields1[k].isAnnotationPresent(DataName.class)) {
										if (fields1[k].getAnnotation(DataName.class).fieldname()
												.equals(fields[i].getName())) {
											try {
												// The name is read from the frame's current object,
												// so a DataName field holding "item" makes the list
												// answer to tag item, and that answer is then cached
												// for the class.
												name = fields1[k].get(aframe.object).toString();
												break;
											} catch (Exception e) {
												e.printStackTrace();
												break;
											}
										}
									}
								}
							}

						} catch (Exception e) {
							ThreadTransanction.BAssert.log("There is no name!");
						}
					}

					if (cur_tag.equals(name)) {
						if (cur_tag.equals("article")) {

						}
						funcfield.put(cur_tag, pf);
						return pf;
					}
				}
				funcfield.put(cur_tag, null);
				return null;
			} else {
				pf = funcfield.get(cur_tag);
			}
			return pf;
		}

		O(Object object, String tag) {
			this.cl = object.getClass();
			this.object = object;
			this.tag = tag;
		}
	}

	/**
	 * Pairs a field with its annotations and their types; getAnnotation matches by exact type and
	 * returns null when none matches.
	 */
	public static class ParseField {
		Field f;
		Annotation[] anns;
		Class[] cls;

		public ParseField(Field field, Annotation[] annotations) {
			this.f = field;
			this.anns = annotations;
			if (annotations != null) {
				cls = new Class[annotations.length];
				for (int i = 0; i < annotations.length; i++) {
					cls[i] = annotations[i].annotationType();
				}
			}
		}

		public Annotation getAnnotation(Class class_kind) {
			if (cls != null)
				for (int i = 0; i < cls.length; i++) {
					if (class_kind.equals(cls[i])) {
						return anns[i];
					}
				}
			return null;
		}
	}
}
