/*
 * Walks the container elements of a UI description. Each container visit hands its child list to
 * the list walker, which passes every child back to this visitor through accept, together with the
 * caller's data object. Subclasses override the leaf visits and may also override the container
 * visits.
 */
package alriren.build;

import java.util.List;

public abstract class AbstractVisitor implements Visitor
{

    protected Object visit(final List<?> content,final Object data) throws Exception
    {
        for(Object element : content)
        {
            // A non-Visitable element stops the walk with BuildException, but elements before it
            // have already been visited. A null element shows as "null" in the message.
            if (element instanceof Visitable visitable)

            visitable.accept(this,data);
            else
                throw new BuildException("Unknown or unsupported entry element: " + (element==null ? "null" : element));
        }

        return null;
    }

    @Override
    public Object visit(final VisitableUi visitable,final Object data) throws Exception
    {
        visit(visitable.getContent(),data);

        return null;
    }

    @Override
    public Object visit(final VisitableView visitable,final Object data) throws Exception
    {
        visit(visitable.getContent(),data);

        return null;
    }    

    @Override
    public Object visit(final VisitableMenubar visitable,final Object data) throws Exception 
    {
        visit(visitable.getMenu(),data);

        return null;
    }

    @Override
    public Object visit(final VisitableMenu visitable,final Object data) throws Exception 
    {
        visit(visitable.getContent(),data);

        return null;
    }

    @Override
    public Object visit(final VisitableToolbar visitable,final Object data) throws Exception
    { 
        visit(visitable.getContent(),data);

        return null; 
    }
}
