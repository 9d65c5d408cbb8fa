/*
 * Finds every META-INF/persistence.xml visible to the class loader and collects the text of each
 * class element with a SAX handler. It loads those classes, then registers each one with the
 * registry once all files are parsed. The handler calls back into addClass, which resolves names
 * through the same class loader and appends them to the shared classes list.
 */
package elrevo.android.data;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import elrevo.logging.Logger;

class PersistenceXmlLoader extends RegistryInitializer {

    final static Logger log = Logger.get();

    private final Collection<Class> classes = new ArrayList<>();
    private final SAXParserFactory parserFactory = SAXParserFactory.newInstance();

    PersistenceXmlLoader(ClassLoader classLoader) {
        super(classLoader);
    }

    @Override
    public void initialize(MetaRegistry registry) throws Exception {
        // getResources returns every matching resource, so several archives on the class path can
        // each contribute classes.
        final Enumeration<URL> res = this.classLoader.getResources("META-INF/persistence.xml");

        while (res.hasMoreElements()) {
            final URL u = res.nextElement();

            log.debug("XML found at %s", u);

            final InputStream is = u.openStream();

            try {
                // A new parser is made for each file. A SAXException from a missing class aborts
                // that file and propagates out of initialize, leaving later files unread and no
                // class registered.
                parserFactory.newSAXParser().parse(is, new ClassNameHandler());
            } finally {
                is.close();
            }
        }

        // Classes are registered in the order found; a class listed twice is passed twice.
        for (final Class c : this.classes) {
            registry.entityOf(c);
        }
    }

    void addClass(String name) throws ClassNotFoundException {
        this.classes.add(this.classLoader.loadClass(name));
    }

    class ClassNameHandler extends DefaultHandler {

        /**
         * Non-null only between the start of a class element and the next end tag, collecting text
         * that may arrive over several characters calls.
         */
        private StringBuilder buffer;

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if (buffer != null) {
                buffer.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (buffer != null) {
                final String name = buffer.toString().trim();

                try {
                    // The name is trimmed first, so whitespace around it in the XML is ignored.
                    addClass(name);
                } catch (final ClassNotFoundException nf) {
                    throw new SAXException(name, nf);
                }

                buffer = null;
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Matches the qualified name exactly, so an element name with a prefix is not treated
            // as a class entry.
            if ("class".equals(qName)) {
                buffer = new StringBuilder();
            }
        }

    }

}
