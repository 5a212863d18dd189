/*
 * Implements TypeTree from a keylist whose rows describe types: bit code, view name, leaf and
 * valid flags, parent code, table synonym and skip flag. parseParams must run first, then build,
 * which links each type to its nearest valid ancestor that has a view and ORs each valid leaf's
 * code into its ancestors. expand adds ancestor bits to a code and reduce keeps only leaf bits.
 * getTypeDescs lazily generates view models for the chosen types. newTypeDesc is a scratch buffer
 * shared by getTypeDescs, getDelete and getInsert.
 */
package xcnf.core.view.structured;

import java.util.Arrays;
import java.util.StringTokenizer;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class KeylistTypeTree implements TypeTree {
  private String keylist;
  private String typeColumn;
  private String viewColumn;
  private String isLeafColumn;
  private String parentColumn;
  private String validColumn;
  private String tableSynColumn;
  private String skipFromColumn;
  private TypeDesc[] typeDescs;
  private TypeDesc[] newTypeDesc;
  private int leafCount;
  // master link applied to the model generated for the first type
  private ViewModel masterModel;
  private int masterRow;
  private LinkDesc linkDesc;

  private String whereTerm;
  private ViewContext context;
  /**
   * see {@link xcnf.core.view.structured.TypeTree}
   * @see TypeTree#parseParams(String)
   */
  @Override
  public void parseParams(String params) {
    // Exactly eight whitespace-separated tokens are read in fixed order; fewer make
    // StringTokenizer throw NoSuchElementException.
    StringTokenizer tokenizer = new StringTokenizer(params);
    keylist = tokenizer.nextToken();
    typeColumn = tokenizer.nextToken();
    viewColumn = tokenizer.nextToken();
    isLeafColumn = tokenizer.nextToken();
    parentColumn = tokenizer.nextToken();
    validColumn = tokenizer.nextToken();
    tableSynColumn = tokenizer.nextToken();
    skipFromColumn = tokenizer.nextToken();
  }

  @Override
  public void build(ViewContext ctx) {
    this.context=ctx;
    ViewModel typeModel = ViewContexts.getKeylist(ctx,keylist).getBaseModel();
    int rows = typeModel.getRowCount();
    typeDescs = new TypeDesc[rows];
    newTypeDesc = new TypeDesc[rows];
    for (int row = 0; row < rows; row++) {
      TypeDesc typeDesc = new TypeDesc();
      typeDesc.type = ViewModels.getValueAt(typeModel,row, typeColumn, Integer.class);
      typeDesc.viewName = ViewModels.getValueAt(typeModel,row, viewColumn, String.class);
      typeDesc.isLeaf = ViewModels.getValueAt(typeModel,row, isLeafColumn, Boolean.class);
      typeDesc.valid = ViewModels.getValueAt(typeModel,row, validColumn, Boolean.class);
      typeDesc.tableSyn = ViewModels.getValueAt(typeModel,row, tableSynColumn, String.class);
      typeDesc.skipFrom = ViewModels.getValueAt(typeModel,row, skipFromColumn, Boolean.class);
      Integer parent = ViewModels.getValueAt(typeModel,row, parentColumn, Integer.class);
      // A missing parent becomes -1.
      typeDesc.parentType = parent != null ? parent : -1;
      typeDescs[row] = typeDesc;
    }
    for (TypeDesc element : typeDescs) {
      setParent(element, element.parentType);
    }
    for (TypeDesc element : typeDescs) {
      if (element.valid && element.isLeaf) {
        setLeafs(element, element.type);
      }
    }
  }
  /**
   * If the matching parent has no view or is invalid, the search climbs to that parent's parent;
   * if no type matches, parent stays null.
   */
  private void setParent(TypeDesc typeDesc, int type) {
    for (TypeDesc parent : typeDescs) {
      if (type != parent.type)
        continue;
      if (parent.viewName != null && parent.valid) {
        typeDesc.parent = parent;
        break;
      } else {
        setParent(typeDesc, parent.parentType);
        break;
      }
    }
  }
  private static void setLeafs(TypeDesc typeDesc, int leafType) {
    // The walk stops at the first invalid type, so leaf bits do not pass beyond it.
    for (TypeDesc td = typeDesc; td != null && td.valid; td = td.parent) {
      td.leafTypes |= leafType;
    }
  }
  /**
   * see {@link xcnf.core.view.structured.TypeTree}
   * @see TypeTree#expand(int)
   */
  @Override
  public int expand(int code) {
    for (TypeDesc typeDesc : typeDescs) {
      if ((code & typeDesc.type) != 0) {
        // Example: leaf 4 with parent 2, whose parent is 1, turns expand(4) into 7.
        code = exp(typeDesc, code);
      }
    }
    return code;
  }
  private static int exp(TypeDesc typeDesc, int code) {
    if (typeDesc.parent != null) {
      typeDesc = typeDesc.parent;
      if ((code & typeDesc.type) == 0) {
        // The parent bit is added only when absent, so += works like OR here.
        code += typeDesc.type;
        code = exp(typeDesc, code);
      }
    }
    return code;
  }
  /**
   * see {@link xcnf.core.view.structured.TypeTree}
   * @see TypeTree#reduce(int)
   */
  @Override
  public int reduce(int code) {
    int result = 0;
    for (TypeDesc typeDesc : typeDescs) {
      // Only leaf bits survive, so with the tree above reduce(7) is 4.
      if ((code & typeDesc.type) != 0 && typeDesc.isLeaf) {
        result += typeDesc.type;
      }
    }
    return result;
  }
  /**
   * see {@link xcnf.core.view.structured.TypeTree}
   * @see TypeTree#setMasterModel(ViewModel,int,LinkDesc)
   */
  @Override
  public void setMasterModel(ViewModel masterModel,int masterRow,LinkDesc linkDesc) {
    this.masterModel = masterModel;
    this.masterRow = masterRow;
    this.linkDesc = linkDesc;
  }
  /**
   * see {@link xcnf.core.view.structured.TypeTree}
   * @see TypeTree#setWhere(String)
   */
  @Override
  public void setWhere(String where) {
    whereTerm = where;
  }
  /**
   * see {@link xcnf.core.view.structured.TypeTree}
   * @see TypeTree#getTypeDescs(int)
   */
  @Override
  public TypeDesc[] getTypeDescs(int code) {
    int count=0;
    // leafCount is recomputed on every call, and getLeafDescs(TypeDesc[]) sizes its result by it.
    leafCount=0;
    for ( int i = 0; i < typeDescs.length; i++) {
      TypeDesc typeDesc= typeDescs[i];
      // The first type is always included, whatever the code.
      if (((code & typeDesc.type) != 0 && typeDesc.viewName != null && typeDesc.valid) || i==0) {
        // A model is generated once and reused until the type is deselected. noData builds it
        // without loading rows, and the where term is prefixed with the type's table synonym.
        if (typeDesc.vd == null) {
          ViewModelGenerator<?> generator = ViewModelGenerator.generator(context);
          generator.viewName(typeDesc.viewName);
          if (i == 0 && masterModel != null) {
            generator.setMasterModel(masterModel, masterRow, linkDesc);
          }
          generator.noData();
          if (whereTerm != null) {
            generator.andWhere(typeDesc.tableSyn + "." + whereTerm);
          }
          typeDesc.model = generator.generateViewModel();
          typeDesc.vd=generator.getViewDesc();
        }
        if (typeDesc.isLeaf) {
          leafCount++;
        }
        newTypeDesc[count]=typeDesc;
        count++;
      }
      else if ((typeDesc.vd != null) && (typeDesc.viewName != null)) {
        typeDesc.vd=null;
        typeDesc.model = null;
      }
      else if(((code & typeDesc.type) != 0) && (typeDesc.viewName==null)) {
        // A selected type without a view gets a bare ViewDesc that grants insert and delete
        // rights.
        typeDesc.vd= new ViewDesc();
        typeDesc.vd.setInsertRight(true);
        typeDesc.vd.setDeleteRight(true);
        if (typeDesc.isLeaf) {
          leafCount++;
        }
        newTypeDesc[count]=typeDesc;
        count++;
      }
    }
  	TypeDesc[] result = new TypeDesc[count];
    for ( int i=0; i < count; i++) {
     result[i]=newTypeDesc[i];
     // index records each type's position in the returned array.
     result[i].index = i;
    }
    return result;
  }
  /**
   * see {@link xcnf.core.view.structured.TypeTree}
   * @see TypeTree#getLeafDescs(TypeDesc[])
   */
  @Override
  public TypeDesc[] getLeafDescs(TypeDesc[] typeDescs) {
  	TypeDesc[] result = new TypeDesc[leafCount];
    int count = 0;
    for (TypeDesc element : typeDescs) {
      if (element.isLeaf) {
        result[count++] = element;
      }
    }
    return result;
  }
  public TypeDesc[] getLeafDescs() {
    int count = 0;
    for (TypeDesc element : typeDescs) {
      if (element.isLeaf) {
        count++;
      }
    }
    int code=0;
    TypeDesc[] result = new TypeDesc[count];
    count = 0;
    for (TypeDesc element : typeDescs) {
      if (element.isLeaf) {
        result[count++] = element;
        code+=element.type;
      }
    }
    // Calling getTypeDescs with the sum of all leaf codes builds models for every leaf and
    // refreshes leafCount.
    getTypeDescs(code);
    return result;
  }
  /**
   * see {@link xcnf.core.view.structured.TypeTree}
   * @see TypeTree#getDelete(int,int)
   */
  @Override
  public TypeDesc[] getDelete(int oldCode, int newCode) {
    // Both codes are expanded first, so ancestors count. For example, old 4 gives 7 and new 8 with
    // parent 1 gives 9, so types 2 and 4 are deleted and getInsert returns type 8.
    oldCode = expand(oldCode);
    newCode = expand(newCode);
    int count = 0;
    for (TypeDesc typeDesc : typeDescs) {
      if ((typeDesc.type & oldCode) != 0 && (typeDesc.type & newCode) == 0) {
        newTypeDesc[count++] = typeDesc;
      }
    }
    // The result is copied out because newTypeDesc is reused by later calls.
    return Arrays.copyOf(newTypeDesc, count);
  }
  /**
   * see {@link xcnf.core.view.structured.TypeTree}
   * @see TypeTree#getInsert(int,int)
   */
  @Override
  public TypeDesc[] getInsert(int oldCode, int newCode) {
    oldCode = expand(oldCode);
    newCode = expand(newCode);
    int count = 0;
    for (TypeDesc typeDesc : typeDescs) {
      if ((typeDesc.type & oldCode) == 0 && (typeDesc.type & newCode) != 0) {
        newTypeDesc[count++] = typeDesc;
      }
    }
    return Arrays.copyOf(newTypeDesc, count);
  }
}
