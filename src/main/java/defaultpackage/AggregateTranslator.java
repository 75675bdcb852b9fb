package defaultpackage;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.translate.CharSequenceTranslator;

/**
 * Executes a list of {@link CharSequenceTranslator}s until one returns a non zero
 * character count.
 */
public class AggregateTranslator extends CharSequenceTranslator {

    /**
     * Null entries from the constructor are dropped, so this list never holds null and translate
     * needs no null check.
     */
    private final List<CharSequenceTranslator> translators = new ArrayList<>();

    /**
     * Specify the translators to be used at creation time.
     *
     * @param translators CharSequenceTranslator array to aggregate
     */
    public AggregateTranslator(final CharSequenceTranslator... translators) {
        if (translators != null) {
            for (final CharSequenceTranslator translator : translators) {
                if (translator != null) {
                    this.translators.add(translator);
                }
            }
        }
    }


    @Override
    public int translate(final CharSequence input, final int index, final Writer out) throws IOException {
        // Loop through the array of translators and terminate with the first one to return a non-zero value
        for (final CharSequenceTranslator translator : translators) {
            // Order matters: the first translator that consumes input wins, and later ones are not
            // consulted for this index.
            final int consumed = translator.translate(input, index, out);
            if (0 != consumed) {
                return consumed;
            }
        }
        // Zero tells the caller that no translator handled this index, which is also the result
        // when the list is empty.
        return 0;
    }
}
