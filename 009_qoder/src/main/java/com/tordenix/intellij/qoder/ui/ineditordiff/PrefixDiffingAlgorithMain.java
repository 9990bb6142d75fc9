/*
 * Two manual entry points run PrefixDiffingAlgorithm with InfiniteTimeout and print the
 * DiffAlgorithmResult. main2 diffs two short strings character by character, and main diffs the
 * lines of a file read from disk against the Java source text held in target. Both use the no-arg
 * constructor, so blank lines are treated as equal and blank-only diffs are dropped.
 */
package com.tordenix.intellij.qoder.ui.ineditordiff;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class PrefixDiffingAlgorithMain {


    public static void main2(String[] args) {
        // Splitting on the regex "|" matches the empty string between characters, so each element
        // is one character: "abchello world" gives 14 elements and "abchalblo" gives 9, sharing
        // the prefix "abch".
        ISequence sequence1 = new LinesSequence("abchello world".split("|"));
        ISequence sequence2 = new LinesSequence("abchalblo".split("|"));
        PrefixDiffingAlgorithm algorithm = new PrefixDiffingAlgorithm();
        DiffAlgorithmResult compute = algorithm.compute(sequence1, sequence2, InfiniteTimeout.instance);
        System.out.println(compute);
    }


    public static void main(String[] args) throws IOException {
        String filePath = "/Users/devuser/Documents/codes/lab/java/mall/mall-admin/src/main/java/com/macro/mall/service/impl/PmsBrandServiceImpl.java";
        // Reads a fixed absolute path as UTF-8; a missing file throws IOException out of main.
        String code = FileUtils.readFileToString(new File(filePath), "UTF-8");

        // Splits only on "\n", so lines keep any trailing "\r", and such elements never equal the
        // corresponding target lines; trailing empty strings are dropped by split.
        ISequence sequence1 = new LinesSequence(code.split("\n"));
        ISequence sequence2 = new LinesSequence(target.split("\n"));
        PrefixDiffingAlgorithm algorithm = new PrefixDiffingAlgorithm();
        // For an n-line file and m target lines the algorithm fills a (2n+1) by (m+1) grid, so
        // time and memory grow with the product of the two line counts.
        DiffAlgorithmResult compute = algorithm.compute(sequence1, sequence2, InfiniteTimeout.instance);
        System.out.println(compute);

    }


    /**
     * Serves as the second sequence; it has no trailing newline and stops after the closing brace
     * of updateBrand, with no closing brace for the class.
     */
    static String target = "package com.macro.mall.service.impl;\n" +
            "\n" +
            "import cn.hutool.core.util.StrUtil;\n" +
            "import com.github.pagehelper.PageHelper;\n" +
            "import com.macro.mall.dto.PmsBrandParam;\n" +
            "import com.macro.mall.mapper.PmsBrandMapper;\n" +
            "import com.macro.mall.mapper.PmsProductMapper;\n" +
            "import com.macro.mall.model.PmsBrand;\n" +
            "import com.macro.mall.model.PmsBrandExample;\n" +
            "import com.macro.mall.model.PmsProduct;\n" +
            "import com.macro.mall.model.PmsProductExample;\n" +
            "import com.macro.mall.service.PmsBrandService;\n" +
            "import org.springframework.beans.BeanUtils;\n" +
            "import org.springframework.beans.factory.annotation.Autowired;\n" +
            "import org.springframework.stereotype.Service;\n" +
            "\n" +
            "import java.util.List;\n" +
            "\n" +
            "/**\n" +
            " * 商品品牌管理Service实现类\n" +
            " * Created by devuser on 2018/4/26.\n" +
            " */\n" +
            "@Service\n" +
            "public class PmsBrandServiceImpl implements PmsBrandService {\n" +
            "    @Autowired\n" +
            "    private PmsBrandMapper brandMapper;\n" +
            "    @Autowired\n" +
            "    private PmsProductMapper productMapper;\n" +
            "\n" +
            "    @Override\n" +
            "    public List<PmsBrand> listAllBrand() {\n" +
            "        return brandMapper.selectByExample(new PmsBrandExample());\n" +
            "    }\n" +
            "\n" +
            "    @Override\n" +
            "    public int createBrand(PmsBrandParam pmsBrandParam) {\n" +
            "        PmsBrand pmsBrand = new PmsBrand();\n" +
            "        BeanUtils.copyProperties(pmsBrandParam, pmsBrand);\n" +
            "        //如果创建时首字母为空，取名称的第一个为首字母\n" +
            "        if (StrUtil.isEmpty(pmsBrand.getFirstLetter())) {\n" +
            "            pmsBrand.setFirstLetter(pmsBrand.getName().substring(0, 1));\n" +
            "        }\n" +
            "        return brandMapper.insertSelective(pmsBrand);\n" +
            "    }\n" +
            "\n" +
            "    @Override\n" +
            "    public int updateBrand(Long id, PmsBrandParam pmsBrandParam) {\n" +
            "        //初始化\n" +
            "        PmsBrand pmsBrand = new PmsBrand();\n" +
            "        //copyProperties参数\n" +
            "        BeanUtils.copyProperties(pmsBrandParam, pmsBrand);\n" +
            "        pmsBrand.setId(id);\n" +
            "        //如果创建时首字母为空，取名称的第一个为首字母\n" +
            "        if (StrUtil.isEmpty(pmsBrand.getFirstLetter())) {\n" +
            "            pmsBrand.setFirstLetter(pmsBrand.getName().substring(0, 2));\n" +
            "        }\n" +
            "        PmsProduct product = new PmsProduct();\n" +
            "        product.setBrandName(pmsBrand.getName());\n" +
            "        PmsProductExample example = new PmsProductExample();\n" +
            "        example.createCriteria().andBrandIdEqualTo(id);\n" +
            "        return brandMapper.updateByPrimaryKeySelective(pmsBrand);\n" +
            "    }";
}
