/*
 * Splits HTML into alternating text and code blocks and then cleans each one up. Every block is
 * either "content" or "code". Regex matching of pre/code pairs does the splitting. Code blocks
 * have their entities unescaped. Text blocks are parsed with jsoup so that image widths are set,
 * images are wrapped in line breaks, and code tags get a background style that depends on the
 * context's scheme colour. Blocks holding only whitespace are dropped.
 */
package com.tordenix.intellij.qoder.search.parser;

import com.intellij.openapi.diagnostic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UniversalHtmlParser implements HtmlParser {

    private static final Logger logger = Logger.getInstance(UniversalHtmlParser.class);

    private final static String IMAGE_MAX_WIDTH = "300";

    /**
     * DOTALL lets code span newlines. The pre tag may carry attributes, but code must follow it
     * directly with none, or the pair stays inside a text block.
     */
    protected static final Pattern CODE_MATCHER = Pattern.compile("<pre(.*?)><code>(.*?)</code></pre>", Pattern.DOTALL);

    public List<HtmlBlock> parseHtml(HtmlParseContext context,String html){

        List<HtmlBlock> result = new ArrayList<HtmlBlock>();

        StringBuilder sb = new StringBuilder();

        // Each match emits the text since the previous match, then the code. For
        // "a<pre><code>x</code></pre>b" the result is content "a", code "x", then content "b" from
        // the tail.
        Matcher m = CODE_MATCHER.matcher(html);

        while (m.find()) {

            String content = m.group(2);

            HtmlBlock codeBlock = new HtmlBlock(content, "code");

            // Replacing the match with nothing leaves only the preceding text in the buffer. The
            // buffer is cleared after each match so text is not repeated.
            m.appendReplacement(sb, "");

            HtmlBlock textBlock = new HtmlBlock(sb.toString(), "content");

            result.add(textBlock);
            result.add(codeBlock);

            sb.setLength(0);

        }

        m.appendTail(sb);

        HtmlBlock textBlock = new HtmlBlock(sb.toString(), "content");

        result.add(textBlock);

        // Empty or whitespace-only blocks are removed before post-processing. For example, HTML
        // that starts with a code block yields no leading empty text block.
        result = result.stream().filter(v->{
            return !v.getContent().trim().equals("");
        }).map(v->{
            return postBlock(context,v);
        }).collect(Collectors.toList());


        return result;

    }


    private HtmlBlock postBlock(HtmlParseContext context,HtmlBlock block){

        if("code".equals(block.getType())){

            return postCodeBlock(context,block);

        }else if("content".equals(block.getType())){

            return postTextBlock(context,block);

        }else{
            return block;
        }

    }

    private HtmlBlock postCodeBlock(HtmlParseContext context,HtmlBlock block){

        // Turns entities back into characters, for example "&lt;div&gt;" into "<div>".
        String html = StringEscapeUtils.unescapeHtml4(block.getContent());

        block.setContent(html);

        return block;

    }

    private HtmlBlock postTextBlock(HtmlParseContext context,HtmlBlock block){

        // If jsoup or the tag passes throw, the error is logged and the block keeps its original
        // content.
        try{

            Document doc = Jsoup.parse(block.getContent());
            postImageTag(doc);
            postCodeTag(context,doc);
            String html = doc.body().html();
            block.setContent(html);
        }catch(Exception e){
            logger.error("fail to parse html. Cause "+e.getMessage(), e);
        }

        return block;

    }

    private void postImageTag(Document doc){

        try{

            Elements elements = doc.select("img");

            for(Element element : elements){
                String width = element.attr("width");
                // Only images without a width get the fixed maximum; an explicit width is kept.
                if(StringUtils.isBlank(width)){
                    element.attr("width",IMAGE_MAX_WIDTH);
                }
                element.before("<br/>");
                element.after("<br/>");
            }

        }catch(Exception e){
            logger.error("fail to process image tag. Cause "+e.getMessage(), e);
        }

    }

    private void postCodeTag(HtmlParseContext context,Document doc){

        try{

            Elements elements = doc.select("code");

            for(Element element : elements){
                // A null scheme colour selects one fixed background and any non-null colour
                // selects the other. Either way, any existing style attribute is overwritten.
                if(context.getSchemeColor() == null){
                    element.attr("style","background-color: #2B2B2B;");
                }else{
                    element.attr("style","background-color: #e3e6e8;");
                }
            }

        }catch(Exception e){
            logger.error("fail to process code tag. Cause "+e.getMessage(), e);
        }

    }


}
